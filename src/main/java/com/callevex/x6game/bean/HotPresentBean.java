/*
 * Plain holder for one gift pack: the game's icon and name, the pack's title and content, its code
 * and code id, the count left and the claim time, all as Strings. The remaining count and the time
 * are not parsed here, so a caller that compares or sorts by them must convert them first.
 */
package com.callevex.x6game.bean;

/**
 * 礼包
 */

public class HotPresentBean {

    /**
     * 游戏图标
     */
    private String gameIcon;
    /**
     * 游戏名称
     */
    private String name;
    /**
     * 礼包标题
     */
    private String title;
    /**
     * 礼包内容
     */
    private String content;
    /**
     * 礼包码
     */
    private String code;
    /**
     * 礼包码id
     */
    private String codeId;
    /**
     * 剩余数量
     */
    private String remain;
    /**
     * 领取时间
     */
    private String updateTime;

    /**
     * Every field starts null.
     */
    public HotPresentBean() {
        super();
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

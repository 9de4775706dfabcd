/*
 * Plain holder for one hot-search entry: the id, the small icon, the type (1 for H5, 2 for mobile)
 * and the game name, which is stored in content, so getContent returns the name.
 */
package com.callevex.x6game.bean;

/**
 * 热门搜索
 */

public class SearchBean {

    /**
     * 游戏id
     */
    private String id;
    /**
     * 游戏名称
     */
    private String content;
    /**
     * 游戏图标
     */
    private String smallImg;
    /**
     * 游戏类型：1 H5，2 手游
     */
    private String type;

    public SearchBean() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

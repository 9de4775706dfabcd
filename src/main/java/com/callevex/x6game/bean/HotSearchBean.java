/*
 * Plain holder for one game in the search results, all as Strings. The meaning of playurl depends
 * on mType: with type 1 (H5) it is a play address, and with type 2 (mobile) it is a download
 * address, so check mType before using it. cates joins category names with commas, so splitting
 * "a,b" on the comma gives a and b.
 */
package com.callevex.x6game.bean;

/**
 * 搜索结果中的游戏
 */

public class HotSearchBean {

    /**
     * 游戏id
     */
    private String id;
    /**
     * 游戏名称
     */
    private String name;
    /**
     * 游戏图标
     */
    private String icon;
    /**
     * 游戏介绍
     */
    private String desc;
    /**
     * 游戏地址（H5 为试玩地址，手游为下载地址）
     */
    private String playurl;
    /**
     * 游戏分类名，以逗号连接
     */
    private String cates;
    /**
     * 游戏类型：1 H5，2 手游
     */
    private String mType;
    /**
     * 备注
     */
    private String remark;

    public HotSearchBean() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Read together with getmType, which decides whether this is a play address or a download
     * address.
     */
    public String getPlayurl() {
        return playurl;
    }

    public void setPlayurl(String playurl) {
        this.playurl = playurl;
    }

    public String getCates() {
        return cates;
    }

    public void setCates(String cates) {
        this.cates = cates;
    }

    /**
     * This pair keeps the m prefix while the other accessors here do not.
     */
    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

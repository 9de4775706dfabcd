/*
 * Plain holder for one popular mobile game: id, icon, title, file size, description and download
 * address, all as Strings. The size stays as text, so no unit conversion happens here.
 */
package com.callevex.x6game.bean;

/**
 * 热门手游
 */

public class HotGameBean {

    /**
     * 游戏id
     */
    private String mId;
    /**
     * 游戏图标
     */
    private String mImg;
    /**
     * 游戏名称
     */
    private String mTitle;
    /**
     * 游戏文件大小
     */
    private String mSize;
    /**
     * 游戏介绍
     */
    private String mContent;
    /**
     * 下载地址
     */
    private String mUrl;

    /**
     * All fields start null; the setters fill them.
     */
    public HotGameBean() {
        super();
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmImg() {
        return mImg;
    }

    public void setmImg(String mImg) {
        this.mImg = mImg;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmSize() {
        return mSize;
    }

    public void setmSize(String mSize) {
        this.mSize = mSize;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}

/*
 * Plain holder for one game in a mobile or H5 list: its title, small icon, description and
 * download address, all as Strings.
 */
package com.callevex.x6game.bean;

/**
 * 手游/H5 列表中的游戏
 */

public class MobilePChildBean {

    /**
     * 游戏名称
     */
    private String mTitle;
    /**
     * 游戏图标
     */
    private String mSmallImg;
    /**
     * 游戏介绍
     */
    private String mContent;
    /**
     * 下载地址
     */
    private String mUrl;

    /**
     * Fields start null until the setters fill them.
     */
    public MobilePChildBean() {
        super();
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmSmallImg() {
        return mSmallImg;
    }

    public void setmSmallImg(String mSmallImg) {
        this.mSmallImg = mSmallImg;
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

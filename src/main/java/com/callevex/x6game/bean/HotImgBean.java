package com.callevex.x6game.bean;

/**
 * 资讯图片地址
 */

public class HotImgBean {

    /**
     * 图片地址
     */
    private String mUrl;

    /**
     * Holds one image address. It is not Parcelable, so it cannot be written to a Parcel directly.
     */
    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}

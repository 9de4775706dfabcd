package com.callevex.x6game.bean;

import java.io.Serializable;

/**
 * 资讯图片地址
 */

public class HotImgBean implements Serializable {

    /**
     * 图片地址
     */
    private String mUrl;

    /**
     * Holds one image address. It is Serializable, so HotFragBean can write it to a Parcel.
     */
    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }
}

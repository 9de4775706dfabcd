/*
 * Holds the caption, image and address for a download prompt and passes them between Android
 * components as a Parcel. writeToParcel and the Parcel constructor both use the order title,
 * image, address.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载
 */

public class PlayFragDownBean implements Parcelable {
    /**
     * 设置下载的提示文字
     */
    private String mDownTitle;
    /**
     * 设置下载的图片
     */
    private String mDownImg;
    /**
     * 下载的地址
     */
    private String getmDownUrl;

    public PlayFragDownBean() {
        super();
    }

    /**
     * Must read in writeToParcel's order: mDownTitle, mDownImg, then getmDownUrl.
     */
    protected PlayFragDownBean(Parcel in) {
        mDownTitle = in.readString();
        mDownImg = in.readString();
        getmDownUrl = in.readString();
    }

    /**
     * Android looks this static field up by name; newArray returns an array of nulls.
     */
    public static final Creator<PlayFragDownBean> CREATOR = new Creator<PlayFragDownBean>() {
        @Override
        public PlayFragDownBean createFromParcel(Parcel in) {
            return new PlayFragDownBean(in);
        }

        @Override
        public PlayFragDownBean[] newArray(int size) {
            return new PlayFragDownBean[size];
        }
    };

    public String getmDownTitle() {
        return mDownTitle;
    }

    public void setmDownTitle(String mDownTitle) {
        this.mDownTitle = mDownTitle;
    }

    public String getmDownImg() {
        return mDownImg;
    }

    public void setmDownImg(String mDownImg) {
        this.mDownImg = mDownImg;
    }

    /**
     * The field is itself named getmDownUrl, so its accessor pair reads getGetmDownUrl and
     * setGetmDownUrl.
     */
    public String getGetmDownUrl() {
        return getmDownUrl;
    }

    public void setGetmDownUrl(String getmDownUrl) {
        this.getmDownUrl = getmDownUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings are written as null and come back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mDownTitle);
        parcel.writeString(mDownImg);
        parcel.writeString(getmDownUrl);
    }
}

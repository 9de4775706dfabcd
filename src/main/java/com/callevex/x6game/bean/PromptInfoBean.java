/*
 * Holds one notice entry and moves it across Android components as a Parcel. It stores a gift's
 * time, name and small icon, plus content, a user name and a time. The Parcel constructor reads
 * the six strings in the order writeToParcel writes them. The getters are declared in a different
 * order, which does not matter; only the read and write order does.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 提示信息
 */

public class PromptInfoBean implements Parcelable {

    /**
     * 送礼物的时间
     */
    private String mPresentTime;
    /**
     * 礼物名称
     */
    private String mPresentName;
    /**
     * 送礼物的小图标
     */
    private String mSmallIcon;
    /**
     * 内容
     */
    private String mContent;
    /**
     * 用户名
     */
    private String mName;
    /**
     * 时间
     */
    private String mTime;

    /**
     * All six fields stay null until set.
     */
    public PromptInfoBean() {
        super();
    }

    /**
     * Order must match writeToParcel: present time, present name, small icon, content, name, time.
     */
    protected PromptInfoBean(Parcel in) {
        mPresentTime = in.readString();
        mPresentName = in.readString();
        mSmallIcon = in.readString();
        mContent = in.readString();
        mName = in.readString();
        mTime = in.readString();
    }

    /**
     * Android finds this static field by name when it rebuilds the bean; newArray leaves every
     * slot null.
     */
    public static final Creator<PromptInfoBean> CREATOR = new Creator<PromptInfoBean>() {
        @Override
        public PromptInfoBean createFromParcel(Parcel in) {
            return new PromptInfoBean(in);
        }

        @Override
        public PromptInfoBean[] newArray(int size) {
            return new PromptInfoBean[size];
        }
    };

    /**
     * Accessors pass values through unchanged; mPresentTime and mTime are separate strings that
     * are never parsed or compared.
     */
    public String getmPresentTime() {
        return mPresentTime;
    }

    public void setmPresentTime(String mPresentTime) {
        this.mPresentTime = mPresentTime;
    }

    public String getmPresentName() {
        return mPresentName;
    }

    public void setmPresentName(String mPresentName) {
        this.mPresentName = mPresentName;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmSmallIcon() {
        return mSmallIcon;
    }

    public void setmSmallIcon(String mSmallIcon) {
        this.mSmallIcon = mSmallIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are written as null and come back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mPresentTime);
        parcel.writeString(mPresentName);
        parcel.writeString(mSmallIcon);
        parcel.writeString(mContent);
        parcel.writeString(mName);
        parcel.writeString(mTime);
    }
}

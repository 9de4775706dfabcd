/*
 * Holds one game record as twelve strings: type, id, icon, background image, click count, creation
 * time, name, description, remark, recommendation level, app type and ranking. It lets the record
 * travel between Android components as a Parcel. writeToParcel and the Parcel constructor must
 * list the fields in the same order, here starting with mType rather than mId. A change to one of
 * them has to be mirrored in the other. The remaining methods are plain accessors that store and
 * return values unchanged.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏的bean
 */

public class MobileChatsFragBean implements Parcelable {

    /**
     * Writes the twelve strings in a fixed order; null values are allowed and come back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mType);
        parcel.writeString(mId);
        parcel.writeString(mIcon);
        parcel.writeString(mBgImage);
        parcel.writeString(mClicknum);
        parcel.writeString(mCreateTime);
        parcel.writeString(mGamename);
        parcel.writeString(mDesc);
        parcel.writeString(mRemark);
        parcel.writeString(mRecommendSrc);
        parcel.writeString(mAppType);
        parcel.writeString(mRanking);
    }

    /**
     * Android finds this static field by name when unparcelling; newArray only allocates, leaving
     * each slot null.
     */
    public static final Creator<MobileChatsFragBean> CREATOR = new Creator<MobileChatsFragBean>() {
        @Override
        public MobileChatsFragBean createFromParcel(Parcel in) {
            return new MobileChatsFragBean(in);
        }

        @Override
        public MobileChatsFragBean[] newArray(int size) {
            return new MobileChatsFragBean[size];
        }
    };

    /**
     * Used when the bean is filled through setters; every field starts null.
     */
    public MobileChatsFragBean() {
        super();
    }

    /**
     * Mirrors writeToParcel field for field; a mismatch would silently shift strings into the
     * wrong fields rather than throw.
     */
    protected MobileChatsFragBean(Parcel in) {
        mType = in.readString();
        mId = in.readString();
        mIcon = in.readString();
        mBgImage = in.readString();
        mClicknum = in.readString();
        mCreateTime = in.readString();
        mGamename = in.readString();
        mDesc = in.readString();
        mRemark = in.readString();
        mRecommendSrc = in.readString();
        mAppType = in.readString();
        mRanking = in.readString();
    }

    /**
     * 游戏类型
     */
    private String mType;
    /**
     * 游戏背景图
     */
    private String mBgImage;
    /**
     * app类型
     */
    private String mAppType;
    /**
     * 游戏名称
     */
    private String mGamename;
    /**
     * 游戏序列号
     */
    private String mId;
    /**
     * 游戏排名
     */
    private String mRanking;
    /**
     * 游戏图标
     */
    private String mIcon;
    /**
     * 游戏推荐等级
     */
    private String mRecommendSrc;
    /**
     * 游戏描述
     */
    private String mDesc;
    /**
     * 点击量
     */
    private String mClicknum;
    /**
     * 游戏创建时间
     */
    private String mCreateTime;
    /**
     * 游戏备注
     */
    private String mRemark;

    /**
     * Values are stored and returned as given. Numbers such as mClicknum and mRanking are never
     * parsed here, so callers must handle non-numeric or null text.
     */
    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getBgImage() {
        return mBgImage;
    }

    public void setBgImage(String mBgImage) {
        this.mBgImage = mBgImage;
    }

    public String getClicknum() {
        return mClicknum;
    }

    public void setClicknum(String mClicknum) {
        this.mClicknum = mClicknum;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getGamename() {
        return mGamename;
    }

    public void setGamename(String mGamename) {
        this.mGamename = mGamename;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String mDesc) {
        this.mDesc = mDesc;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String mRemark) {
        this.mRemark = mRemark;
    }

    public String getRecommendSrc() {
        return mRecommendSrc;
    }

    public void setRecommendSrc(String mRecommendSrc) {
        this.mRecommendSrc = mRecommendSrc;
    }

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String mAppType) {
        this.mAppType = mAppType;
    }

    public String getRanking() {
        return mRanking;
    }

    public void setRanking(String mRanking) {
        this.mRanking = mRanking;
    }

    /**
     * Only strings are written and no file descriptors, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}

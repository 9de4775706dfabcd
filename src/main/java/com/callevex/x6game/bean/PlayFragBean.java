/*
 * Describes one game entry as thirteen strings, including image URLs, a play URL and a file size,
 * and carries it across Android components as a Parcel. A bean can be built three ways: empty and
 * filled by setters, in one step by the thirteen-argument constructor, or from a Parcel. The
 * all-argument constructor, writeToParcel and the Parcel constructor share one field order,
 * starting with mId, mBigImgUrl, mType. A new field must go in at the same position in all three.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 抢先游戏fragment对应bean
 */

public class PlayFragBean implements Parcelable {

    /**
     * Written in the order the Parcel constructor reads; the last value, size, must also be read
     * last.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mBigImgUrl);
        parcel.writeString(mType);
        parcel.writeString(mSmallImgUrl);
        parcel.writeString(mRecommend);
        parcel.writeString(mContent);
        parcel.writeString(mClickNum);
        parcel.writeString(mCreateTime);
        parcel.writeString(mGameName);
        parcel.writeString(mMark);
        parcel.writeString(mAppType);
        parcel.writeString(mUrl);
        parcel.writeString(size);
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static field that Android requires for Parcelable types; createFromParcel delegates to the
     * public Parcel constructor.
     */
    public static final Creator<PlayFragBean> CREATOR = new Creator<PlayFragBean>() {
        @Override
        public PlayFragBean createFromParcel(Parcel in) {
            return new PlayFragBean(in);
        }

        @Override
        public PlayFragBean[] newArray(int size) {
            return new PlayFragBean[size];
        }
    };

    /**
     * Leaves every field null until the setters fill them.
     */
    public PlayFragBean() {
        super();
    }

    /**
     * Public, unlike the protected Parcel constructors of the other beans, so any code can call it
     * with a Parcel positioned at this bean's first string.
     */
    public PlayFragBean(Parcel in){
        mId = in.readString();
        mBigImgUrl = in.readString();
        mType = in.readString();
        mSmallImgUrl = in.readString();
        mRecommend = in.readString();
        mContent = in.readString();
        mClickNum = in.readString();
        mCreateTime = in.readString();
        mGameName = in.readString();
        mMark = in.readString();
        mAppType = in.readString();
        mUrl = in.readString();
        size = in.readString();
    }

    /**
     * All thirteen arguments are Strings taken by position, so the compiler cannot catch swapped
     * values. For example, passing url and size in each other's places compiles but stores the
     * size text in mUrl and the address in size.
     */
    public PlayFragBean(String id,String bigImgUrl,String type,String smallImgUrl,String recommend,String content
            ,String clickNum,String createTime,String gameName,String mark,String appType,String url,String size){
        mId = id;
        mBigImgUrl = bigImgUrl;
        mType = type;
        mSmallImgUrl = smallImgUrl;
        mRecommend = recommend;
        mContent = content;
        mClickNum = clickNum;
        mCreateTime = createTime;
        mGameName = gameName;
        mMark = mark;
        mAppType = appType;
        mUrl = url;
        this.size = size;
    }

    /**
     * 游戏序列号
     */
    private String mId;
    /**
     * 游戏背景图片地址
     */
    private String mBigImgUrl;
    /**
     * 游戏类型
     */
    private String mType;
    /**
     * 游戏小图标地址
     */
    private String mSmallImgUrl;
    /**
     * 游戏是否推荐等级
     */
    private String mRecommend;
    /**
     * 游戏介绍
     */
    private String mContent;
    /**
     * 游戏点击量
     */
    private String mClickNum;
    /**
     * 游戏创建时间
     */
    private String mCreateTime;
    /**
     * 游戏名字
     */
    private String mGameName;
    /**
     * 游戏备注
     */
    private String mMark;
    /**
     * 播放渠道
     */
    private String mAppType;
    /**
     * 播放地址
     */
    private String mUrl;

    /**
     * 游戏文件大小
     */
    private String size;

    /**
     * Accessors use M-prefixed names such as getMId, unlike HotFragBean's getId. They store and
     * return values unchanged.
     */
    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getMBigImgUrl() {
        return mBigImgUrl;
    }

    public void setMBigImgUrl(String mBigImgUrl) {
        this.mBigImgUrl = mBigImgUrl;
    }

    public String getMType() {
        return mType;
    }

    public void setMType(String mType) {
        this.mType = mType;
    }

    public String getMSmallImgUrl() {
        return mSmallImgUrl;
    }

    public void setMSmallImgUrl(String mSmallImgUrl) {
        this.mSmallImgUrl = mSmallImgUrl;
    }

    public String getMRecommend() {
        return mRecommend;
    }

    public void setMRecommend(String mRecommend) {
        this.mRecommend = mRecommend;
    }

    public String getMContent() {
        return mContent;
    }

    public void setMContent(String mContent) {
        this.mContent = mContent;
    }

    public String getMClickNum() {
        return mClickNum;
    }

    public void setMClickNum(String mClickNum) {
        this.mClickNum = mClickNum;
    }

    public String getMCreateTime() {
        return mCreateTime;
    }

    public void setMCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getMGameName() {
        return mGameName;
    }

    public void setMGameName(String mGameName) {
        this.mGameName = mGameName;
    }

    public String getMMark() {
        return mMark;
    }

    public void setMMark(String mMark) {
        this.mMark = mMark;
    }

    public String getMAppType() {
        return mAppType;
    }

    public void setMAppType(String mAppType) {
        this.mAppType = mAppType;
    }

    public String getMUrl() {
        return mUrl;
    }

    public void setMUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * size stays text; nothing here converts it to a number of bytes.
     */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}

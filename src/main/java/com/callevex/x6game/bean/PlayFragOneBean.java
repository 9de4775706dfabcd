/*
 * Holds one ranking or category entry as six strings (id, name, image, status, game type and game
 * info) and passes it across Android components as a Parcel. The six-argument constructor,
 * writeToParcel and the Parcel constructor all follow the same field order. Adding a field means
 * updating all three at the same position.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 榜单与分类
 */

public class PlayFragOneBean implements Parcelable {

    /**
     * The order written here is the contract the Parcel constructor reads back; null strings
     * survive as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mName);
        parcel.writeString(mImage);
        parcel.writeString(mStatus);
        parcel.writeString(mGameType);
        parcel.writeString(mGameInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor; newArray returns an array of
     * nulls of the given size.
     */
    public static final Creator<PlayFragOneBean> CREATOR = new Creator<PlayFragOneBean>() {
        @Override
        public PlayFragOneBean createFromParcel(Parcel in) {
            return new PlayFragOneBean(in);
        }

        @Override
        public PlayFragOneBean[] newArray(int size) {
            return new PlayFragOneBean[size];
        }
    };

    /**
     * All six arguments are strings taken by position. Swapping two of them, say image and status,
     * compiles but stores each value in the other's field.
     */
    public PlayFragOneBean(String id,String name,String image,String status,String gameType,String gameInfo){
        mId = id;
        mName = name;
        mImage = image;
        mStatus = status;
        mGameType = gameType;
        mGameInfo = gameInfo;
    }

    /**
     * Empty bean for setter-based filling; all fields start null.
     */
    public PlayFragOneBean() {
        super();
    }

    protected PlayFragOneBean(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mImage = in.readString();
        mStatus = in.readString();
        mGameType = in.readString();
        mGameInfo = in.readString();
    }

    /**
     * 序列号
     */
    private String mId;
    /**
     * 名称
     */
    private String mName;
    /**
     * 图片地址
     */
    private String mImage;
    /**
     * 状态
     */
    private String mStatus;
    /**
     * 游戏类型
     */
    private String mGameType;
    /**
     * 游戏信息
     */
    private String mGameInfo;

    /**
     * Accessors store and return values unchanged; mStatus is free text and is not checked against
     * any set of values.
     */
    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getMName() {
        return mName;
    }

    public void setMName(String mName) {
        this.mName = mName;
    }

    public String getMImage() {
        return mImage;
    }

    public void setMImage(String mImage) {
        this.mImage = mImage;
    }

    public String getMStatus() {
        return mStatus;
    }

    public void setMStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getMGameType() {
        return mGameType;
    }

    public void setMGameType(String mGameType) {
        this.mGameType = mGameType;
    }

    public String getMGameInfo() {
        return mGameInfo;
    }

    public void setMGameInfo(String mGameInfo) {
        this.mGameInfo = mGameInfo;
    }
}

/*
 * Holds one game of a chart group as four strings, and as a Parcelable it can be passed between
 * screens. writeToParcel and the Parcel constructor must keep the same field order, mId, mTitle,
 * mChildImg, mContent, because a Parcel is read back by position. CREATOR is the entry Android
 * uses to rebuild it.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 榜单分组下的游戏
 */

public class ChatsChildBean implements Parcelable {

    /**
     * 游戏id
     */
    private String mId;
    /**
     * 游戏名称
     */
    private String mTitle;
    /**
     * 游戏图标
     */
    private String mChildImg;
    /**
     * 游戏介绍
     */
    private String mContent;

    /**
     * Every field starts null until the setters fill it.
     */
    public ChatsChildBean() {
        super();
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ChatsChildBean(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mChildImg = in.readString();
        mContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new field must be written here and read at the same position in the constructor, or
        // every later field shifts by one.
        parcel.writeString(mId);
        parcel.writeString(mTitle);
        parcel.writeString(mChildImg);
        parcel.writeString(mContent);
    }

    /**
     * Returns 0 because only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name to rebuild single beans and arrays of them.
     */
    public static final Creator<ChatsChildBean> CREATOR = new Creator<ChatsChildBean>() {
        @Override
        public ChatsChildBean createFromParcel(Parcel in) {
            return new ChatsChildBean(in);
        }

        @Override
        public ChatsChildBean[] newArray(int size) {
            return new ChatsChildBean[size];
        }
    };

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmChildImg() {
        return mChildImg;
    }

    public void setmChildImg(String mChildImg) {
        this.mChildImg = mChildImg;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }
}

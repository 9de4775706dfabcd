/*
 * Holds one comment, five strings for image, name, time, content and floor plus a list of
 * HotDetailItemBean entries, and copies it through a Parcel so it can be passed between
 * components.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HotDetailCommentBean implements Parcelable{
    private String mCommentImg;
    private String mCommentName;
    private String mCommentTime;
    private String mCommentContent;
    private String mCommentFloor;

    /**
     * Nested entries, written with writeList and read with readArrayList; a null list is written
     * as a null marker and comes back as null.
     */
    private List<HotDetailItemBean> mItemList;

    /**
     * The five strings and the item list start null until their setters run.
     */
    public HotDetailCommentBean() {

    }

    /**
     * The five strings and the item list are read in the order writeToParcel writes them: image,
     * name, time, content, floor, item list. The Parcel keeps no names, so this order is the only
     * link between the two methods.
     */
    public HotDetailCommentBean(Parcel in) {
        mCommentImg = in.readString();
        mCommentName = in.readString();
        mCommentTime = in.readString();
        mCommentContent = in.readString();
        mCommentFloor = in.readString();
        // readArrayList uses HotDetailItemBean's class loader to find the class of each element
        // written by writeValue; the raw ArrayList it returns is assigned without a type check on
        // its elements.
        mItemList = in.readArrayList(HotDetailItemBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCommentImg);
        dest.writeString(mCommentName);
        dest.writeString(mCommentTime);
        dest.writeString(mCommentContent);
        dest.writeString(mCommentFloor);
        // writeList writes each element with writeValue under a type tag, so every element must be
        // of a type Parcel can write; the list order is kept on reading.
        dest.writeList(mItemList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild comments through the public Parcel constructor; newArray returns
     * an array of nulls.
     */
    public static final Creator<HotDetailCommentBean> CREATOR = new Creator<HotDetailCommentBean>() {
        @Override
        public HotDetailCommentBean createFromParcel(Parcel in) {
            return new HotDetailCommentBean(in);
        }

        @Override
        public HotDetailCommentBean[] newArray(int size) {
            return new HotDetailCommentBean[size];
        }
    };

    public String getmCommentImg() {
        return mCommentImg;
    }

    public void setmCommentImg(String mCommentImg) {
        this.mCommentImg = mCommentImg;
    }

    public String getmCommentName() {
        return mCommentName;
    }

    public void setmCommentName(String mCommentName) {
        this.mCommentName = mCommentName;
    }

    public String getmCommentTime() {
        return mCommentTime;
    }

    public void setmCommentTime(String mCommentTime) {
        this.mCommentTime = mCommentTime;
    }

    public String getmCommentContent() {
        return mCommentContent;
    }

    public void setmCommentContent(String mCommentContent) {
        this.mCommentContent = mCommentContent;
    }

    public String getmCommentFloor() {
        return mCommentFloor;
    }

    public void setmCommentFloor(String mCommentFloor) {
        this.mCommentFloor = mCommentFloor;
    }

    public List<HotDetailItemBean> getmItemList() {
        return mItemList;
    }

    public void setmItemList(List<HotDetailItemBean> mItemList) {
        this.mItemList = mItemList;
    }
}

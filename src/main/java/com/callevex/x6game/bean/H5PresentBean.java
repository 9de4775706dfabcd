/*
 * Holds thirteen string fields describing a present, with a getter and setter for each, and copies
 * them through a Parcel. Values are kept as raw text; no field is parsed, converted or checked
 * here, so callers handle any number or time format themselves.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class H5PresentBean implements Parcelable {

    private String mAppId;
    private String mPresentId;
    private String mPresentImg;
    private String mPresentName;
    private String mPresentNum;
    private String mPresentContent;
    private String mPresentTitle;
    private String mPresentRemain;
    private String mPresentTotal;
    private String mPresentStarttime;
    private String mPresentEndtime;
    private String mPresentDesc;
    private String mPresentSybfb;

    /**
     * All thirteen fields start null until their setters run.
     */
    public H5PresentBean() {
    }

    /**
     * Reads thirteen strings in writeToParcel's order, from mAppId to mPresentSybfb. Each
     * readString takes the next string in the Parcel, so a field added, removed or moved in only
     * one of the two methods shifts every later field. Example: if writeToParcel wrote mPresentImg
     * before mPresentId, the rebuilt bean would hold the image value in mPresentId and the id in
     * mPresentImg.
     */
    protected H5PresentBean(Parcel in) {
        mAppId = in.readString();
        mPresentId = in.readString();
        mPresentImg = in.readString();
        mPresentName = in.readString();
        mPresentNum = in.readString();
        mPresentContent = in.readString();
        mPresentTitle = in.readString();
        mPresentRemain = in.readString();
        mPresentTotal = in.readString();
        mPresentStarttime = in.readString();
        mPresentEndtime = in.readString();
        mPresentDesc = in.readString();
        mPresentSybfb = in.readString();
    }

    /**
     * Writes the fields as a fixed sequence with no names; null strings are written as null
     * markers and come back as null on reading.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mAppId);
        parcel.writeString(mPresentId);
        parcel.writeString(mPresentImg);
        parcel.writeString(mPresentName);
        parcel.writeString(mPresentNum);
        parcel.writeString(mPresentContent);
        parcel.writeString(mPresentTitle);
        parcel.writeString(mPresentRemain);
        parcel.writeString(mPresentTotal);
        parcel.writeString(mPresentStarttime);
        parcel.writeString(mPresentEndtime);
        parcel.writeString(mPresentDesc);
        parcel.writeString(mPresentSybfb);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Entry point Parcel and Bundle use to recreate the bean through the Parcel constructor;
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<H5PresentBean> CREATOR = new Creator<H5PresentBean>() {
        @Override
        public H5PresentBean createFromParcel(Parcel in) {
            return new H5PresentBean(in);
        }

        @Override
        public H5PresentBean[] newArray(int size) {
            return new H5PresentBean[size];
        }
    };

    public String getmAppId() {
        return mAppId;
    }

    public void setmAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getmPresentId() {
        return mPresentId;
    }

    public void setmPresentId(String mPresentId) {
        this.mPresentId = mPresentId;
    }

    public String getmPresentImg() {
        return mPresentImg;
    }

    public void setmPresentImg(String mPresentImg) {
        this.mPresentImg = mPresentImg;
    }

    public String getmPresentName() {
        return mPresentName;
    }

    public void setmPresentName(String mPresentName) {
        this.mPresentName = mPresentName;
    }

    public String getmPresentNum() {
        return mPresentNum;
    }

    public void setmPresentNum(String mPresentNum) {
        this.mPresentNum = mPresentNum;
    }

    public String getmPresentContent() {
        return mPresentContent;
    }

    public void setmPresentContent(String mPresentContent) {
        this.mPresentContent = mPresentContent;
    }

    public String getmPresentTitle() {
        return mPresentTitle;
    }

    public void setmPresentTitle(String mPresentTitle) {
        this.mPresentTitle = mPresentTitle;
    }

    public String getmPresentRemain() {
        return mPresentRemain;
    }

    public void setmPresentRemain(String mPresentRemain) {
        this.mPresentRemain = mPresentRemain;
    }

    public String getmPresentTotal() {
        return mPresentTotal;
    }

    public void setmPresentTotal(String mPresentTotal) {
        this.mPresentTotal = mPresentTotal;
    }

    public String getmPresentStarttime() {
        return mPresentStarttime;
    }

    public void setmPresentStarttime(String mPresentStarttime) {
        this.mPresentStarttime = mPresentStarttime;
    }

    public String getmPresentEndtime() {
        return mPresentEndtime;
    }

    public void setmPresentEndtime(String mPresentEndtime) {
        this.mPresentEndtime = mPresentEndtime;
    }

    public String getmPresentDesc() {
        return mPresentDesc;
    }

    public void setmPresentDesc(String mPresentDesc) {
        this.mPresentDesc = mPresentDesc;
    }

    public String getmPresentSybfb() {
        return mPresentSybfb;
    }

    public void setmPresentSybfb(String mPresentSybfb) {
        this.mPresentSybfb = mPresentSybfb;
    }
}

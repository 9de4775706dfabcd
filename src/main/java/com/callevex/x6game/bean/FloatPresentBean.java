/*
 * Carries five text fields of a present entry, mId, mAppId, mSmallUrl, mName and mPrecent, and
 * writes them to and reads them from a Parcel in one fixed order.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FloatPresentBean implements Parcelable{

    private String mId;
    private String mAppId;
    private String mSmallUrl;
    private String mName;
    private String mPrecent;

    /**
     * Reads the five strings in the same order writeToParcel writes them; a Parcel stores no field
     * names, so swapping two lines would silently swap their values.
     */
    protected FloatPresentBean(Parcel in) {
        mId = in.readString();
        mAppId = in.readString();
        mSmallUrl = in.readString();
        mName = in.readString();
        mPrecent = in.readString();
    }

    /**
     * Empty instance whose fields stay null until the setters fill them.
     */
    public FloatPresentBean() {

    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(mId);
        dest.writeString(mAppId);
        dest.writeString(mSmallUrl);
        dest.writeString(mName);
        dest.writeString(mPrecent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel rebuild single instances and arrays; Android finds it through the public static
     * field named CREATOR.
     */
    public static final Creator<FloatPresentBean> CREATOR = new Creator<FloatPresentBean>() {
        @Override
        public FloatPresentBean createFromParcel(Parcel in) {
            return new FloatPresentBean(in);
        }

        @Override
        public FloatPresentBean[] newArray(int size) {
            return new FloatPresentBean[size];
        }
    };

    public String getmSmallUrl() {
        return mSmallUrl;
    }

    public void setmSmallUrl(String mSmallUrl) {
        this.mSmallUrl = mSmallUrl;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmPrecent() {
        return mPrecent;
    }

    public void setmPrecent(String mPrecent) {
        this.mPrecent = mPrecent;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmAppId() {
        return mAppId;
    }

    public void setmAppId(String mAppId) {
        this.mAppId = mAppId;
    }
}

/*
 * Carries a detail entry as five strings, mContent plus image, title, content and grade, and
 * writes them to and reads them from a Parcel in one fixed order.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HotDetailBean implements Parcelable{
    private String mContent;

    private String mDetailImg;
    private String mDetailTitle;
    private String mDetailContent;
    private String mDetailGrade;

    /**
     * All five fields stay null until their setters run.
     */
    public HotDetailBean() {

    }

    /**
     * Field order here must match writeToParcel: mContent, image, title, content, grade. Since all
     * five are strings, a mismatch raises no error; the values just land in the wrong fields.
     */
    protected HotDetailBean(Parcel in) {
        mContent = in.readString();
        mDetailImg = in.readString();
        mDetailTitle = in.readString();
        mDetailContent = in.readString();
        mDetailGrade = in.readString();
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmDetailImg() {
        return mDetailImg;
    }

    public void setmDetailImg(String mDetailImg) {
        this.mDetailImg = mDetailImg;
    }

    public String getmDetailTitle() {
        return mDetailTitle;
    }

    public void setmDetailTitle(String mDetailTitle) {
        this.mDetailTitle = mDetailTitle;
    }

    public String getmDetailContent() {
        return mDetailContent;
    }

    public void setmDetailContent(String mDetailContent) {
        this.mDetailContent = mDetailContent;
    }

    public String getmDetailGrade() {
        return mDetailGrade;
    }

    public void setmDetailGrade(String mDetailGrade) {
        this.mDetailGrade = mDetailGrade;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null string is written as a null marker and read back as null by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mContent);
        parcel.writeString(mDetailImg);
        parcel.writeString(mDetailTitle);
        parcel.writeString(mDetailContent);
        parcel.writeString(mDetailGrade);
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<HotDetailBean> CREATOR = new Creator<HotDetailBean>() {
        @Override
        public HotDetailBean createFromParcel(Parcel in) {
            return new HotDetailBean(in);
        }

        @Override
        public HotDetailBean[] newArray(int size) {
            return new HotDetailBean[size];
        }
    };
}

/*
 * Holds one chat group, its id, image, title and child entries, and flattens it to a Parcel so it
 * can be passed in Intents and Bundles.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChatsGroupBean implements Parcelable {

    private String mId;
    private String mGroupImg;
    private String mGroupTitle;

    /**
     * Child entries, parcelled with ChatsChildBean.CREATOR; a null list is written as a null
     * marker and read back as null.
     */
    private List<ChatsChildBean> mChildList;

    public ChatsGroupBean() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them, id, image, title, child list; a
     * change to either method needs the same change in the other.
     */
    protected ChatsGroupBean(Parcel in) {
        mId = in.readString();
        mGroupImg = in.readString();
        mGroupTitle = in.readString();
        mChildList = in.createTypedArrayList(ChatsChildBean.CREATOR);
    }

    public String getmGroupImg() {
        return mGroupImg;
    }

    public void setmGroupImg(String mGroupImg) {
        this.mGroupImg = mGroupImg;
    }

    public String getmGroupTitle() {
        return mGroupTitle;
    }

    public void setmGroupTitle(String mGroupTitle) {
        this.mGroupTitle = mGroupTitle;
    }

    public List<ChatsChildBean> getmChildList() {
        return mChildList;
    }

    public void setmChildList(List<ChatsChildBean> mChildList) {
        this.mChildList = mChildList;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mGroupImg);
        parcel.writeString(mGroupTitle);
        parcel.writeTypedList(mChildList);
    }

    /**
     * Used by Parcel to rebuild instances and arrays of this class; Android finds it only as a
     * public static field named CREATOR.
     */
    public static final Creator<ChatsGroupBean> CREATOR = new Creator<ChatsGroupBean>() {
        @Override
        public ChatsGroupBean createFromParcel(Parcel in) {
            return new ChatsGroupBean(in);
        }

        @Override
        public ChatsGroupBean[] newArray(int size) {
            return new ChatsGroupBean[size];
        }
    };
}

/*
 * Holds one user's profile as ten Strings and implements Parcelable, so a User can be put into an
 * Intent or Bundle and rebuilt on the other side. writeToParcel writes the fields in a fixed order
 * and the Parcel constructor reads them back in that order, because a Parcel carries no field
 * names. CREATOR is how Android turns the parcel back into a User, and writeString and readString
 * carry null fields through unchanged.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */

public class User implements Parcelable {

    /**
     * 用户id
     */
    private String mId;
    /**
     * 用户名
     */
    private String mUsername;
    /**
     * 昵称
     */
    private String mNickName;
    /**
     * 头像地址
     */
    private String mHeadImg;
    /**
     * 性别
     */
    private String mSex;
    /**
     * 个人简介
     */
    private String mIntro;
    /**
     * 生日
     */
    private String mBirthday;
    /**
     * 地址
     */
    private String mAddress;
    /**
     * 手机号
     */
    private String mMobile;
    /**
     * 邮箱
     */
    private String mEmail;

    /**
     * Every field starts null; the setters fill them.
     */
    public User() {
        super();
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected User(Parcel in) {
        // Reading is by position: the first string always becomes mId, so swapping two lines here
        // would quietly put, for example, the mobile number into mAddress.
        mId = in.readString();
        mUsername = in.readString();
        mNickName = in.readString();
        mHeadImg = in.readString();
        mSex = in.readString();
        mIntro = in.readString();
        mBirthday = in.readString();
        mAddress = in.readString();
        mMobile = in.readString();
        mEmail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A new field must be added at the matching spot in both lists; here the tenth string
        // written is mEmail, and the constructor reads it tenth.
        parcel.writeString(mId);
        parcel.writeString(mUsername);
        parcel.writeString(mNickName);
        parcel.writeString(mHeadImg);
        parcel.writeString(mSex);
        parcel.writeString(mIntro);
        parcel.writeString(mBirthday);
        parcel.writeString(mAddress);
        parcel.writeString(mMobile);
        parcel.writeString(mEmail);
    }

    /**
     * Returns 0 because only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name, and newArray lets it allocate User arrays
     * when a list is rebuilt.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public String getmHeadImg() {
        return mHeadImg;
    }

    public void setmHeadImg(String mHeadImg) {
        this.mHeadImg = mHeadImg;
    }

    public String getmSex() {
        return mSex;
    }

    public void setmSex(String mSex) {
        this.mSex = mSex;
    }

    public String getmIntro() {
        return mIntro;
    }

    public void setmIntro(String mIntro) {
        this.mIntro = mIntro;
    }

    public String getmBirthday() {
        return mBirthday;
    }

    public void setmBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getmMobile() {
        return mMobile;
    }

    public void setmMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }
}

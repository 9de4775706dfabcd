/*
 * Carries six strings used while registering or logging in: mobile number, user name, password,
 * confirmation password, identify code and session id. It lets them travel between Android
 * components as a Parcel. Nothing here compares the password with its confirmation or checks any
 * field. writeToParcel and the Parcel constructor just copy the six strings in one fixed order.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户注册以及登陆时的中间对象
 */

public class RegisterBean implements Parcelable{

    /**
     * These fields have no initial values, so each stays null until a setter or the Parcel
     * constructor fills it.
     */
    private String mMobile;
    private String mUserName;
    private String mPassword;
    private String mConPwd;
    private String mIdentifyCode;
    private String mSessionId;

    public RegisterBean() {
        super();
    }


    /**
     * Reads in the same order writeToParcel writes, mobile first and session id last.
     */
    protected RegisterBean(Parcel in) {
        mMobile = in.readString();
        mUserName = in.readString();
        mPassword = in.readString();
        mConPwd = in.readString();
        mIdentifyCode = in.readString();
        mSessionId = in.readString();
    }

    /**
     * writeString accepts null, so unset fields survive the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMobile);
        dest.writeString(mUserName);
        dest.writeString(mPassword);
        dest.writeString(mConPwd);
        dest.writeString(mIdentifyCode);
        dest.writeString(mSessionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static field Android looks up to rebuild the bean; createFromParcel delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<RegisterBean> CREATOR = new Creator<RegisterBean>() {
        @Override
        public RegisterBean createFromParcel(Parcel in) {
            return new RegisterBean(in);
        }

        @Override
        public RegisterBean[] newArray(int size) {
            return new RegisterBean[size];
        }
    };

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mMobile) {
        this.mMobile = mMobile;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getConPwd() {
        return mConPwd;
    }

    public void setConPwd(String mConPwd) {
        this.mConPwd = mConPwd;
    }

    public String getIdentifyCode() {
        return mIdentifyCode;
    }

    public void setIdentifyCode(String mIdentifyCode) {
        this.mIdentifyCode = mIdentifyCode;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

}

/*
 * Holds one list entry as fifteen strings plus a User, a list of text paragraphs and a list of
 * HotImgBean images, and moves it between Android components as a Parcel. writeToParcel and the
 * Parcel constructor work as a pair: the writer emits nineteen values in a fixed order, and the
 * reader pulls them back in exactly that order. Any field that is added, removed or moved must
 * therefore change in both places in step. Everything else is plain get/set access. Counts such as
 * mCollectCount, mZan, mReplies and mVistes stay as strings and are never parsed here.
 */
package com.callevex.x6game.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 资讯fragment列表对应bean
 */

public class HotFragBean implements Parcelable{

    /**
     * Returns 0, declaring no special objects such as file descriptors among the values
     * writeToParcel writes.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The fifteen strings go first, in the order the Parcel constructor reads them;
        // writeString accepts null, and null reads back as null.
        parcel.writeString(mId);
        parcel.writeString(mSmallImg);
        parcel.writeString(mTime);
        parcel.writeString(mUserId);
        parcel.writeString(mTitle);
        parcel.writeString(mContent);
        parcel.writeString(mCollectCount);
        parcel.writeString(mIp);
        parcel.writeString(mCreateTime);
        parcel.writeString(mUpdateTime);
        parcel.writeString(mDeleteTime);
        parcel.writeString(mZan);
        parcel.writeString(mReturnContent);
        parcel.writeString(mReplies);
        parcel.writeString(mVistes);
        // The User is written together with its class name so readParcelable can rebuild it; the
        // flags i are passed through unchanged.
        parcel.writeParcelable(mUser,i);
        // writeStringList records the size and then each string; for a null list,
        // createStringArrayList later returns null.
        parcel.writeStringList(mContentList);
        // readCount is written after the list, so it must also be read after it in the constructor.
        parcel.writeString(readCount);
        // The images are written last, as a list of Serializable beans; null comes back as null.
        parcel.writeList(mImgList);
    }

    /**
     * Android looks up this static field by name to rebuild beans. createFromParcel delegates to
     * the Parcel constructor, and newArray returns an array of the requested size whose slots are
     * all null.
     */
    public static final Creator<HotFragBean> CREATOR = new Creator<HotFragBean>() {
        @Override
        public HotFragBean createFromParcel(Parcel in) {
            return new HotFragBean(in);
        }

        @Override
        public HotFragBean[] newArray(int size) {
            return new HotFragBean[size];
        }
    };

    /**
     * Leaves every field null, including both lists and mUser, until the setters fill them.
     */
    public HotFragBean() {
        super();
    }

    /**
     * Reads the values back in the exact order writeToParcel wrote them; reading one out of order
     * shifts every later value into the wrong field instead of failing.
     */
    protected HotFragBean(Parcel in) {
        mId = in.readString();
        mSmallImg = in.readString();
        mTime = in.readString();
        mUserId = in.readString();
        mTitle = in.readString();
        mContent = in.readString();
        mCollectCount = in.readString();
        mIp = in.readString();
        mCreateTime = in.readString();
        mUpdateTime = in.readString();
        mDeleteTime = in.readString();
        mZan = in.readString();
        mReturnContent = in.readString();
        mReplies = in.readString();
        mVistes = in.readString();
        // The User class loader is passed so the class named in the Parcel can be found when
        // unmarshalling.
        mUser = in.readParcelable(User.class.getClassLoader());
        // Gives a new ArrayList, or null when a null list was written.
        mContentList = in.createStringArrayList();
        readCount = in.readString();
        // readArrayList rebuilds each element from its serialized form using the HotImgBean class
        // loader and returns a raw ArrayList, which is assigned as a List<HotImgBean>.
        mImgList = in.readArrayList(HotImgBean.class.getClassLoader());
    }

    /**
     * 资讯id
     */
    private String mId;
    /**
     * 资讯标题
     */
    private String mTitle;
    /**
     * 资讯图片
     */
    private String mSmallImg;
    /**
     * 发布时间
     */
    private String mTime;
    /**
     * 当前用户的id
     */
    private String mUserId;
    /**
     * 资讯内容
     */
    private String mContent;
    /**
     * 收藏数量
     */
    private String mCollectCount;
    /**
     * 当前用户登录的ip地址
     */
    private String mIp;
    /**
     * 创建时间
     */
    private String mCreateTime;
    /**
     * 更新时间
     */
    private String mUpdateTime;
    /**
     * 删除时间
     */
    private String mDeleteTime;
    /**
     * 回复内容
     */
    private String mReturnContent;
    /**
     * 点赞
     */
    private String mZan;
    /**
     * 评论
     */
    private String mReplies;
    /**
     * 浏览
     */
    private String mVistes;
    /**
     * 用户类
     */
    private User mUser;
    /**
     * 资讯图片列表
     */
    private List<HotImgBean> mImgList;
    /**
     * 资讯文字列表
     */
    private List<String> mContentList;
    /**
     * 阅读数量
     */
    private String readCount;

    /**
     * The accessors below neither validate nor convert, so null and empty strings pass through
     * exactly as given.
     */
    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSmallImg() {
        return mSmallImg;
    }

    public void setSmallImg(String mSmallImg) {
        this.mSmallImg = mSmallImg;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public String getCollectCount() {
        return mCollectCount;
    }

    public void setCollectCount(String mCollectCount) {
        this.mCollectCount = mCollectCount;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String mIp) {
        this.mIp = mIp;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public String getDeleteTime() {
        return mDeleteTime;
    }

    public void setDeleteTime(String mDeleteTime) {
        this.mDeleteTime = mDeleteTime;
    }

    public String getZan() {
        return mZan;
    }

    public void setZan(String mZan) {
        this.mZan = mZan;
    }

    public String getReplies() {
        return mReplies;
    }

    public void setReplies(String mReplies) {
        this.mReplies = mReplies;
    }

    public String getVistes() {
        return mVistes;
    }

    public void setVistes(String mVistes) {
        this.mVistes = mVistes;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this bean
     * and in the next writeToParcel.
     */
    public List<HotImgBean> getImgList() {
        return mImgList;
    }

    public void setImgList(List<HotImgBean> mImgList) {
        this.mImgList = mImgList;
    }

    public String getReturnContent() {
        return mReturnContent;
    }

    public void setReturnContent(String mReturnContent) {
        this.mReturnContent = mReturnContent;
    }

    /**
     * Like getImgList, this hands out the live list; it is null on a bean built with the no-arg
     * constructor and never set.
     */
    public List<String> getContentList() {
        return mContentList;
    }

    public void setContentList(List<String> mContentList) {
        this.mContentList = mContentList;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }
}

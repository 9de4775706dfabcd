/*
 * Plain holder for one game in a featured topic; every value, the click count included, is kept as
 * a String, and callers fill it through the setters. Two fields carry type data: mType is a
 * comma-joined list of category names, while type tells an H5 game from a mobile game, so the two
 * must not be confused.
 */
package com.callevex.x6game.bean;

/**
 * 精选专题下的游戏
 */

public class ChoiceBean {

    /**
     * 游戏id
     */
    private String mId;
    /**
     * 游戏名称
     */
    private String mName;
    /**
     * 游戏介绍
     */
    private String mContent;
    /**
     * 点击量
     */
    private String mNum;
    /**
     * 游戏小图标地址
     */
    private String mSmallImgUrl;
    /**
     * 游戏背景图片地址
     */
    private String mBigImgUrl;
    /**
     * 游戏分类名，以逗号连接
     */
    private String mType;
    /**
     * 游戏类型：1 H5，2 手游
     */
    private String type;

    /**
     * All fields start null.
     */
    public ChoiceBean() {
        super();
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmNum() {
        return mNum;
    }

    public void setmNum(String mNum) {
        this.mNum = mNum;
    }

    public String getmSmallImgUrl() {
        return mSmallImgUrl;
    }

    public void setmSmallImgUrl(String mSmallImgUrl) {
        this.mSmallImgUrl = mSmallImgUrl;
    }

    public void setmBigImgUrl(String mBigImgUrl) {
        this.mBigImgUrl = mBigImgUrl;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

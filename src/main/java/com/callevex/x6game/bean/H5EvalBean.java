/*
 * Plain holder for one game review: the reviewer's icon and name, the score and the text, each
 * with a getter and a setter. The score is kept as a String, so a caller that needs a number must
 * parse it.
 */
package com.callevex.x6game.bean;

/**
 * 游戏评价
 */

public class H5EvalBean {

    /**
     * 评价人头像
     */
    private String mIcon;
    /**
     * 评价人名称
     */
    private String mName;
    /**
     * 评分
     */
    private String mRate;
    /**
     * 评价内容
     */
    private String mContent;

    /**
     * Fields start null until they are set.
     */
    public H5EvalBean() {
        super();
    }

    public String getmIcon() {
        return mIcon;
    }

    public void setmIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmRate() {
        return mRate;
    }

    public void setmRate(String mRate) {
        this.mRate = mRate;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }
}

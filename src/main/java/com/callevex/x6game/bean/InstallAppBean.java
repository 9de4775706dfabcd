/*
 * Holds one downloaded install package as a plain record: its path as key, its package and version
 * details, its name, its PNG icon bytes and the time it finished. It offers a no-argument
 * constructor, one that takes every column, and a getter and setter for each field. Nothing here
 * checks or converts a value.
 */
package com.callevex.x6game.bean;

/**
 * 已下载安装包（greenDAO 表 INSTALL_APP_BEAN，见 InstallAppBeanDao）
 */

public class InstallAppBean {

    /**
     * 安装包的绝对路径，作为主键
     */
    private String mId;
    /**
     * 应用包名
     */
    private String packageName;
    /**
     * 版本名称
     */
    private String versionName;
    /**
     * 版本号
     */
    private String versionCode;
    /**
     * 应用名称
     */
    private String appName;
    /**
     * 应用图标（PNG）
     */
    private byte[] appImage;
    /**
     * 下载完成时间
     */
    private String appTime;

    /**
     * Every field starts as null here, so callers fill a bean through the setters.
     */
    public InstallAppBean() {
        super();
    }

    /**
     * Takes every column in table order; InstallAppBeanDao.readEntity builds rows with it.
     */
    public InstallAppBean(String mId, String packageName, String versionName, String versionCode,
            String appName, byte[] appImage, String appTime) {
        this.mId = mId;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.appName = appName;
        // The icon array is stored as given, not copied, so later writes to the caller's array
        // show up in this bean.
        this.appImage = appImage;
        this.appTime = appTime;
    }

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Hands out the stored array itself, so a caller that changes it changes this bean too.
     */
    public byte[] getAppImage() {
        return appImage;
    }

    public void setAppImage(byte[] appImage) {
        this.appImage = appImage;
    }

    /**
     * The time is kept as text in whatever format the caller stored.
     */
    public String getAppTime() {
        return appTime;
    }

    public void setAppTime(String appTime) {
        this.appTime = appTime;
    }
}

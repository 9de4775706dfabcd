/*
 * Wraps SPUtils reads and writes for the signed-in user, with one private key constant for each
 * field, so callers do not have to spell the keys themselves. Each getter passes "" as the default
 * and casts the result to String. Name, mobile and head image URL have only save methods here.
 */
package com.callevex.x6game.util;

import android.content.Context;

import com.callevex.playgame.rxjavaretrofit.util.SPUtils;

/**
 * The signed-in user's details, kept in the SPUtils store under the keys other screens read
 * through SPUtils directly.
 */
public class UserInfoHelper {

    /**
     * Changing any of these strings strands values saved under the old key, and splits this class
     * from screens that pass the literal key to SPUtils.
     */
    private static final String USER_ID = "userid";
    private static final String ACCOUNT = "account";
    private static final String PWD = "pwd";
    private static final String USER_NAME = "username";
    private static final String MOBILE = "mobile";
    private static final String HEAD_IMG_URL = "headImgUrl";
    private static final String HEAD_NAME = "headName";

    private UserInfoHelper() {
    }

    public static String getUserId(Context context) {
        // The cast needs the value stored under this key to be a String, which is how saveUserId
        // writes it.
        return (String) SPUtils.get(context, USER_ID, "");
    }

    public static void saveUserId(Context context, String userId) {
        // The write goes to the same key the getter reads, so a later getUserId with any Context
        // of the app sees this value.
        SPUtils.put(context, USER_ID, userId);
    }

    public static String getAccount(Context context) {
        return (String) SPUtils.get(context, ACCOUNT, "");
    }

    public static void saveAccount(Context context, String account) {
        SPUtils.put(context, ACCOUNT, account);
    }

    public static String getUserPwd(Context context) {
        return (String) SPUtils.get(context, PWD, "");
    }

    public static void saveUserPwd(Context context, String pwd) {
        SPUtils.put(context, PWD, pwd);
    }

    public static void saveUserName(Context context, String userName) {
        SPUtils.put(context, USER_NAME, userName);
    }

    public static void saveMobile(Context context, String mobile) {
        SPUtils.put(context, MOBILE, mobile);
    }

    public static void saveHeadImgUrl(Context context, String headImgUrl) {
        SPUtils.put(context, HEAD_IMG_URL, headImgUrl);
    }

    public static String getHeadName(Context context) {
        return (String) SPUtils.get(context, HEAD_NAME, "");
    }

    public static void saveHeadName(Context context, String headName) {
        SPUtils.put(context, HEAD_NAME, headName);
    }
}

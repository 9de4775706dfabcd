/*
 * Lists the event message kinds that pages send to each other. Each constant carries an integer
 * code and a Chinese description.
 */
package com.callevex.x6game.eventmsg;

/**
 * className: EventMsgType
 * Description:
 * 事件消息类型
 */
public enum EventMsgType {
    /*返回登陆*/
    LOGIN_PRESS_BACK(1,"返回"),

    /*登陆成功*/
    LOGIN_SUCCESS(2,"登录成功"),

    /*退出登陆*/
    LOGOUT(3,"退出登录"),

    /*顶部进入个人中心*/
    TOP_USER_CENTER(4,"顶部进入个人中心"),

    /*顶部搜索*/
    TOP_SEARCH(5,"顶部搜索"),

    /*h5 拖动悬浮按钮 回到桌面按钮 点击事件传递消息*/
    H5_FLOAT_BACK_HOME(6,"浮标返回桌面"),

    /*H5中切换账号，刷新信息*/
    H5_CHECK_ACCOUNT_REF_INFO(7,"H5中切换账号，刷新信息"),

    /*登录成功 刷新用户信息*/
    APP_ACCOUNT_REF_INFO(8,"登录成功，刷新用户信息"),

    /*修改用户信息，刷新用户信息*/
    USER_INFO_MODIFY_TO_REF(9,"修改用户信息，刷新用户信息"),

    /**
     * Codes jump from 9 to 16, so getValue is not the ordinal and lookups must match on the code.
     */
    PUB_EVA_REF_HOT_THEME_LIST(16,"品论完成，刷新主热门主题列表;查看详情后更新列表浏览量"),
    THEME_DETAIL_TO_MINE(17,"主题详情，点击头像，进入个人中心页");



    /**
     * Setters can change these fields, and because each constant is a single shared instance, any
     * change is seen everywhere.
     */
    private Integer value;
    private String des;

    EventMsgType(Integer value, String des) {
        this.value = value;
        this.des = des;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}

/*
 * Read-only holder for one post on the home page: its title, content, collect count as a String
 * and the posting User. It offers only getters, so getUser returns null when no user was filled
 * in.
 */
package com.callevex.x6game.bean;

/**
 * 主页中的帖子
 */

public class ThemeFragBean {

    /**
     * 帖子标题
     */
    private String title;
    /**
     * 帖子内容
     */
    private String content;
    /**
     * 收藏数量
     */
    private String collectCount;
    /**
     * 发帖用户
     */
    private User user;

    public ThemeFragBean() {
        super();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public User getUser() {
        return user;
    }
}

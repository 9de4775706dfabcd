/*
 * Empty holder with only a no-argument constructor; its instances carry no data.
 */
package com.callevex.x6game.bean;

/**
 * 评论下的回复；列表中只作为元素存放，其成员未被使用
 */

public class HotDetailItemBean {

    public HotDetailItemBean() {
        super();
    }
}

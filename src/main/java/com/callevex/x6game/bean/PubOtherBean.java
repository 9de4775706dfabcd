/*
 * Holds one tag offered when publishing a post: its name and whether it is chosen. Only the
 * selection can change after construction, because name has no setter.
 */
package com.callevex.x6game.bean;

/**
 * 发布帖子时可选的标签
 */

public class PubOtherBean {

    /**
     * 标签名称
     */
    private String name;
    /**
     * 是否选中
     */
    private boolean selected;

    public PubOtherBean(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

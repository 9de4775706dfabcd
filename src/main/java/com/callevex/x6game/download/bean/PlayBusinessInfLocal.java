/*
 * Maps one saved download to a row of an ORMLite table, with id as the primary key and name, icon
 * and url as columns. The id is the hashCode of the download address, so each address maps to one
 * row, and saving the same id again through DBController's createOrUpdate overwrites that row.
 */
package com.callevex.x6game.download.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地保存的下载游戏（ORMLite 表），id 为下载地址的 hashCode，与 DownloadInfo 的 id 相同
 */
@DatabaseTable(tableName = "PlayBusinessInfLocal")
public class PlayBusinessInfLocal {

    /**
     * 下载地址的 hashCode
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * 游戏名称，也是安装包的文件名
     */
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * 游戏图标地址
     */
    @DatabaseField(columnName = "icon")
    private String icon;
    /**
     * 下载地址
     */
    @DatabaseField(columnName = "url")
    private String url;

    /**
     * ORMLite builds rows through this constructor.
     */
    public PlayBusinessInfLocal() {
        super();
    }

    /**
     * Fills every column at once. Pass url.hashCode() as the id so the row matches its download;
     * the same url always gives the same id.
     */
    public PlayBusinessInfLocal(int id, String name, String icon, String url) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

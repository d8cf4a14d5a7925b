/*
 * Stored navigation site row keyed by id, which can be read but not set in this class. An icon
 * resource and a remote icon URL are both kept: the shortcut grid loads the URL when it is set and
 * otherwise shows the resource.
 */
package com.garralia.txtw.entity;

import com.melsarel.base.utils.database.AbstractBaseModel;
import com.melsarel.base.utils.database.PrimaryKey;

/**
 * 首页导航网站。opt 为服务器的 type：2 显示在首页，1 表示有新导航。
 */
public class NavigationEntity extends AbstractBaseModel {

    @PrimaryKey
    private int id;

    private String title;

    private String url;

    private String remoteIconUrl;

    private int opt;

    private int position;

    /**
     * A drawable resource id, set directly when remoteIconUrl is empty and passed to loadImage
     * with the URL otherwise.
     */
    private int icon;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemoteIconUrl() {
        return remoteIconUrl;
    }

    public void setRemoteIconUrl(String remoteIconUrl) {
        this.remoteIconUrl = remoteIconUrl;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}

/*
 * Stored row of a whitelisted site, keyed by the id primary key; id can be read but not set in
 * this class.
 */
package com.garralia.txtw.entity;

import com.melsarel.base.utils.database.AbstractBaseModel;
import com.melsarel.base.utils.database.PrimaryKey;

/**
 * 厂商预置的白名单网站
 */
public class VendorWhiteEntity extends AbstractBaseModel {

    @PrimaryKey
    private int id;

    private String title;

    private String url;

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
}

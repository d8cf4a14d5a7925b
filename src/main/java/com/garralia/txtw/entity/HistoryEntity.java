/*
 * Row model for a browsing-history entry, mapped by the base model with _id as its primary key. It
 * has plain getters and setters, except that the favIcon field is read and written under the name
 * favIconUrl.
 */
package com.garralia.txtw.entity;

import com.melsarel.base.utils.database.AbstractBaseModel;
import com.melsarel.base.utils.database.PrimaryKey;

/**
 * 历史记录实体类，列名与BrowserProvider.History一致
 */
public class HistoryEntity extends AbstractBaseModel {

    @PrimaryKey
    private int                     _id;

    private String                  title;

    private String                  url;

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String                  lastVisit;

    private String                  favIcon;

    private boolean                 isBookmark;

    /**
     * Starts at 0 for every new entity until setIsDeleted changes it.
     */
    private int                     isDeleted                   = 0;

    private String                  remoteIconUrl;

    public int get_id() {

        return _id;
    }

    public void set_id(int _id) {

        this._id = _id;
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

    public String getLastVisit() {

        return lastVisit;
    }

    public void setLastVisit(String lastVisit) {

        this.lastVisit = lastVisit;
    }

    /**
     * Named favIconUrl but backed by the favIcon field; no field called favIconUrl exists.
     */
    public String getFavIconUrl() {

        return favIcon;
    }

    public void setFavIconUrl(String favIconUrl) {

        this.favIcon = favIconUrl;
    }

    public boolean isBookmark() {

        return isBookmark;
    }

    public void setBookmark(boolean isBookmark) {

        this.isBookmark = isBookmark;
    }

    public int getIsDeleted() {

        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {

        this.isDeleted = isDeleted;
    }

    public String getRemoteIconUrl() {

        return remoteIconUrl;
    }

    public void setRemoteIconUrl(String remoteIconUrl) {

        this.remoteIconUrl = remoteIconUrl;
    }

}

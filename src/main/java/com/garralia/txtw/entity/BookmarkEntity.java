/*
 * Holds one bookmark or folder record as a mutable model, with each field read and written through
 * its own getter and setter. Most accessors pass the value through unchanged; getFavIconUrl is the
 * one place where two fields combine, with the stored favIconUrl preferred and remoteIconUrl as
 * the fallback. The favIcon field holds a Drawable alongside the string icon URLs. Several markers
 * are kept as ints (folderFlag, isDeleted, dirty), while others are booleans.
 */
package com.garralia.txtw.entity;

import android.graphics.drawable.Drawable;

import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.database.AbstractBaseModel;
import com.melsarel.base.utils.database.PrimaryKey;

public class BookmarkEntity extends AbstractBaseModel {

    /**
     * The id field alone carries the PrimaryKey annotation and is an int, while father is held as
     * a long.
     */
    @PrimaryKey
    private int                     id;

    private String                  title;

    private int                     position;

    private boolean                 isHome;

    private boolean                 isDesktop;

    private String                  url;

    private Drawable                favIcon;

    private boolean                 isFolder;

    /**
     * Stored as a long even though id is an int, so any comparison between the two widens id.
     */
    private long                    father;

    /**
     * The explicit 0 matches the Java default, so a new instance reads 0 here until setFolderFlag
     * is called.
     */
    private int                     folderFlag                  = 0;

    /**
     * Kept as an int rather than a boolean, and passed through getIsDeleted and setIsDeleted
     * unchanged, so any int value is kept, not just 0 and 1.
     */
    private int                     isDeleted                   = 0;

    /**
     * The creation and modification times are plain ints, and no conversion or unit handling
     * happens here.
     */
    private int                     dateCreated;

    private int                     dateModified;

    private String                  favIconUrl;

    private String                  accountName;

    private String                  accountType;

    private int                     dirty;

    private boolean                 isCheck;

    private String                  remoteIconUrl;

    private boolean                 isRemote;

    private String                  category;

    private boolean                 isBookmarkList;

    public int getId() {

        return id;
    }

    public void setId(int id) {

        this.id = id;
    }

    public String getTitle() {

        return title;
    }

    public boolean isHome() {

        return isHome;
    }

    public int getPosition() {

        return position;
    }

    public void setPosition(int position) {

        this.position = position;
    }

    public void setHome(boolean isHome) {

        this.isHome = isHome;
    }

    public boolean isDesktop() {

        return isDesktop;
    }

    public void setDesktop(boolean isDesktop) {

        this.isDesktop = isDesktop;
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

    public Drawable getFavIcon() {

        return favIcon;
    }

    public void setFavIcon(Drawable favIcon) {

        this.favIcon = favIcon;
    }

    public boolean isFolder() {

        return isFolder;
    }

    public void setFolder(boolean isFolder) {

        this.isFolder = isFolder;
    }

    public long getFather() {

        return father;
    }

    public void setFather(long father) {

        this.father = father;
    }

    public int getFolderFlag() {

        return folderFlag;
    }

    public void setFolderFlag(int folderFlag) {

        this.folderFlag = folderFlag;
    }

    public int getIsDeleted() {

        return this.isDeleted;
    }

    public void setIsDeleted(int isDeleted) {

        this.isDeleted = isDeleted;
    }

    public int getDateCreated() {

        return dateCreated;
    }

    public void setDateCreated(int dateCreated) {

        this.dateCreated = dateCreated;
    }

    public int getDateModified() {

        return dateModified;
    }

    public String getFavIconUrl() {

        // If StringUtil.isEmpty reports favIconUrl empty, remoteIconUrl is checked next, and null
        // is returned when both are empty. For example, an empty favIconUrl with remoteIconUrl set
        // to "r" yields "r", while a non-empty favIconUrl is returned whatever remoteIconUrl
        // holds.
        return StringUtil.isEmpty(favIconUrl) ? StringUtil.isEmpty(remoteIconUrl) ? null : remoteIconUrl : favIconUrl;
    }

    public void setFavIconUrl(String favIconUrl) {

        // The value is stored as given, so getFavIconUrl may still return remoteIconUrl afterwards
        // if this value is empty.
        this.favIconUrl = favIconUrl;
    }

    public void setDateModified(int dateModified) {

        this.dateModified = dateModified;
    }

    public String getAccountName() {

        return accountName;
    }

    public void setAccountName(String accountName) {

        this.accountName = accountName;
    }

    public String getAccountType() {

        return accountType;
    }

    public void setAccountType(String accountType) {

        this.accountType = accountType;
    }

    public int getDirty() {

        return dirty;
    }

    public void setDirty(int dirty) {

        this.dirty = dirty;
    }

    public boolean isCheck() {

        return isCheck;
    }

    public void setCheck(boolean isCheck) {

        this.isCheck = isCheck;
    }

    public String getRemoteIconUrl() {

        // Returns the raw field with no fallback, unlike getFavIconUrl, which may return this same
        // value in place of favIconUrl.
        return remoteIconUrl;
    }

    public void setRemoteIconUrl(String remoteIconUrl) {

        this.remoteIconUrl = remoteIconUrl;
    }

    public boolean isRemote() {

        return isRemote;
    }

    public void setRemote(boolean isRemote) {

        this.isRemote = isRemote;
    }

    public String getCategory() {

        return category;
    }

    public void setCategory(String category) {

        this.category = category;
    }

    public boolean isBookmarkList() {

        return isBookmarkList;
    }

    public void setBookmarkList(boolean isBookmarkList) {

        this.isBookmarkList = isBookmarkList;
    }

}

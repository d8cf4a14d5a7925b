package com.garralia.txtw.bookmarks.beans;

import android.graphics.drawable.BitmapDrawable;

import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.utils.UrlUtils;

/**
 * A bookmark or folder row of the older bookmark screens: this version's bookmark with the members
 * in the form those screens use (a public check flag, a long id, the favicon as a bitmap).
 */
public class BookmarkBean extends BookmarkEntity {

    /** Checked in the editor's list. */
    public boolean isCheck;

    public void setId(long id) {
        setId((int) id);
    }

    @Override
    public BitmapDrawable getFavIcon() {
        return (BitmapDrawable) super.getFavIcon();
    }

    /** The title without the suffix that keeps a folder's title unique. */
    public String getDisplayTitle() {
        return UrlUtils.getDisplayTitle(getTitle());
    }
}

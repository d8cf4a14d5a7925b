/*
 * Plain holder for a link in the category grids: a drawable resource id that the adapters pass
 * straight to setImageResource, a title and a URL, all mutable and unchecked.
 */
package com.garralia.txtw.entity;

public class HyperlinkEntity {

    private int mIcon;
    private String mTitle;
    private String mUrl;

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}

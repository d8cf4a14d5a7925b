/*
 * Mutable carrier of one share's data, filled by setters and read by getters with no checks. The
 * icon is held twice, as the iconUrl string and as a UMImage from the Umeng social library; they
 * are set separately, so one can be present without the other.
 */
package com.garralia.txtw.entity;

import com.umeng.socialize.media.UMImage;

/**
 * What a share carries: title, text, link and the site icon (by URL, then as loaded image).
 */
public class ShareEntity {

    private String title;

    private String content;

    private String url;

    private String iconUrl;

    private UMImage webSiteIcon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public UMImage getWebSiteIcon() {
        return webSiteIcon;
    }

    public void setWebSiteIcon(UMImage webSiteIcon) {
        this.webSiteIcon = webSiteIcon;
    }
}

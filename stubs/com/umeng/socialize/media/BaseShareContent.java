// Stand-in for the share SDK's per-platform share content: text, title and link for one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
    private final SHARE_MEDIA platform;
    private String shareContent;
    private String title;
    private String targetUrl;

    protected BaseShareContent(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public SHARE_MEDIA getTargetPlatform() {
        return platform;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Drops the image, unlike the SDK; only the service's setShareMedia(UMImage) attaches one.
     */
    public void setShareMedia(UMImage image) {
    }
}

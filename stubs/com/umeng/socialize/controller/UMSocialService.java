// Stand-in for the share SDK's service: a share is handed to the platform's app as an ACTION_SEND intent.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    private static final int APP_MISSING = 40000;
    private final Map<SHARE_MEDIA, BaseShareContent> media = new HashMap<SHARE_MEDIA, BaseShareContent>();
    private String shareContent;

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    // Only text is handed on; images are dropped.
    public void setShareMedia(UMImage image) {
    }

    public void setShareMedia(BaseShareContent content) {
        media.put(content.getTargetPlatform(), content);
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        BaseShareContent content = media.get(platform);
        String text = shareContent, title = null, url = null;
        if (content != null) {
            text = content.getShareContent() != null ? content.getShareContent() : text;
            title = content.getTitle();
            url = content.getTargetUrl();
        }
        if (url != null && (text == null || !text.contains(url))) {
            text = text == null ? url : text + " " + url;
        }
        Intent intent = sendIntent(title, text).setPackage(platform.appPackage);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            listener.onComplete(platform, APP_MISSING, new SocializeEntity());
            return;
        }
        context.startActivity(intent);
        listener.onComplete(platform, 200, new SocializeEntity());
    }

    public void openShare(Activity activity, boolean forceSso) {
        activity.startActivity(Intent.createChooser(sendIntent(null, shareContent), null));
    }

    private static Intent sendIntent(String title, String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}

// Stand-in for the share SDK's service: a share is handed to the platform's app as an ACTION_SEND intent,
// with the image set by setShareMedia(UMImage) as a PNG stream from the app's FileProvider (<package>.fileProvider).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    private static final int APP_MISSING = 40000;
    private final Map<SHARE_MEDIA, BaseShareContent> media = new HashMap<SHARE_MEDIA, BaseShareContent>();
    private String shareContent;
    private UMImage image;

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(UMImage image) {
        this.image = image;
    }

    public void setShareMedia(BaseShareContent content) {
        media.put(content.getTargetPlatform(), content);
    }

    /**
     * Unlike the SDK, which posts the share itself, this only starts the platform's app with an
     * intent; a link is appended to the text unless the text already contains it.
     */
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
        Intent intent = sendIntent(context, title, text).setPackage(platform.appPackage);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            listener.onComplete(platform, APP_MISSING, new SocializeEntity());
            return;
        }
        context.startActivity(intent);
        // Reports 200 as soon as the app is launched, not once the share has actually been posted.
        listener.onComplete(platform, 200, new SocializeEntity());
    }

    /** Shares at once, without an editor: the same hand-on as postShare. */
    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        postShare(context, platform, listener);
    }

    /**
     * forceSso is ignored, and the system chooser replaces the SDK's share board; per-platform
     * text, titles and links are not used here.
     */
    public void openShare(Activity activity, boolean forceSso) {
        activity.startActivity(Intent.createChooser(sendIntent(activity, null, shareContent), null));
    }

    private Intent sendIntent(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (image == null) {
            return intent;
        }
        File file = new File(context.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return intent;
        }
        return intent.setType("image/png").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file));
    }
}

package com.garralia.txtw.util;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Platform setup and content builders come from the older wxapi.ShareContentUtil; this adds the post.
 */
public class ShareContentUtil extends com.garralia.txtw.wxapi.ShareContentUtil {

    /**
     * Posts what mService holds to the platform and toasts the outcome (200 success, -101 not authorised).
     */
    public static void postShareTo(UMSocialService mService, final Context context, SHARE_MEDIA platform) {
        mService.postShare(context, platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    Toast.makeText(context, "分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

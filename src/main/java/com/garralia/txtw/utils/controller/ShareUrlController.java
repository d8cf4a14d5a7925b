/*
 * Starts sharing a title and URL to several platforms by two routes. The five Intent methods open
 * QZoneShareActivity from the stored MainActivity, passing the text, the link and a platform
 * constant as extras. The UMSocialService methods hand the caller's service and context to its
 * postShare or directShare and report the outcome in a toast. Because the single shared instance
 * holds one MainActivity, setMainActivity has to run before any Intent-based method; the
 * UMSocialService methods use only their parameters.
 */
package com.garralia.txtw.utils.controller;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garralia.txtw.activity.MainActivity;
import com.garralia.txtw.wxapi.ShareContentUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qzone.QZoneShareActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class ShareUrlController
{

    /**
     * Platform codes sent under the "title" extra; they are the only thing that tells apart the
     * otherwise identical Intents built below, so each value must stay distinct.
     */
    public static final int    QZONE       = 5;
    public static final int    EVERNOTE    = 0;
    public static final int    SINA        = 2;
    public static final int    TENCENT     = 3;
    public static final int    WX          = 4;
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance, so the
     * activity set on it is shared by every caller.
     */
    private static ShareUrlController INSTANCE = new ShareUrlController();
    /**
     * Context for every Intent-based share; each call to setMainActivity replaces it, so it points
     * at whichever activity registered last.
     */
    private MainActivity mainActivity;
    
    private ShareUrlController()
    {       
    }
    
    public static ShareUrlController getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * The tilte argument travels under "content", while the int platform code goes under the
     * "title" key.
     */
    public void shareSinaWeibo(String tilte, String url)
    {
        Intent intent = new Intent();
        intent.setClass(mainActivity, QZoneShareActivity.class);
        intent.putExtra("content", tilte);
        intent.putExtra("url", url);
        intent.putExtra("title", SINA);
        mainActivity.startActivity(intent);
    }

    public void shareTecentWeibo(String tilte, String url)
    {
        Intent intent = new Intent();
        intent.setClass(mainActivity, QZoneShareActivity.class);
        intent.putExtra("content", tilte);
        intent.putExtra("url", url);
        intent.putExtra("title", TENCENT);
        mainActivity.startActivity(intent);
    }

    public void shareWeixin(String tilte, String url)
    {
        // A new API object is created on every call. Sharing goes ahead only when the WeChat app
        // is both installed and supports the API, and failing either check shows the same
        // not-installed toast.
        IWXAPI api = WXAPIFactory.createWXAPI(mainActivity, "WX_APP_ID_PLACEHOLDER", true);
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            Intent intent = new Intent();
            intent.setClass(mainActivity, QZoneShareActivity.class);
            intent.putExtra("content", tilte);
            intent.putExtra("url", url);
            intent.putExtra("title", WX);
            mainActivity.startActivity(intent);
        }
        else {
            Toast.makeText(mainActivity, "微信客户端未安装，不能分享", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareQZone(String tilte, String url)
    {
        Intent intent = new Intent();
        intent.setClass(mainActivity, QZoneShareActivity.class);
        intent.putExtra("content", tilte);
        intent.putExtra("url", url);
        intent.putExtra("title", QZONE);
        mainActivity.startActivity(intent);
    }

    public void shareEvernote(String tilte, String url)
    {
        Intent intent = new Intent();
        intent.setClass(mainActivity, QZoneShareActivity.class);
        intent.putExtra("content", tilte);
        intent.putExtra("url", url);
        intent.putExtra("title", EVERNOTE);
        mainActivity.startActivity(intent);
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Posts the content already set on mSocialService to WeChat Moments with postShare; this
     * method sets no media itself, so the caller has to prepare the content first.
     */
    public void shareToWXCircle(final UMSocialService mSocialService, final Context context) {
        mSocialService.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // 200 is treated as success. Any other code is shown to the user, with a text
                // label only for -101, so -101 gives "分享失败[-101] 没有授权" and other codes give the
                // bare number followed by a trailing space.
                if (eCode == 200) {
                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    Toast.makeText(context, "分享失败[" + eCode + "] " +
                            eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Replaces the service's share media with Tencent Weibo content built from shareContent, then
     * shares directly to SHARE_MEDIA.TENCENT; the result goes through the same toast logic as the
     * other listeners.
     */
    public void shareByTencent(final UMSocialService mSocialService, final Context context, String shareContent) {
        mSocialService.setShareMedia(ShareContentUtil.getTXWeiboContent(shareContent, ""));
        mSocialService.directShare(context, SHARE_MEDIA.TENCENT, new SocializeListeners.SnsPostListener() {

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
                    Toast.makeText(context, "分享失败[" + eCode + "] " +
                            eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same sequence as shareByTencent but with Sina Weibo content and SHARE_MEDIA.SINA;
     * setShareMedia comes first so the content is in place when directShare runs.
     */
    public void shareBySina(final UMSocialService mSocialService, final Context context, String shareContent) {
        mSocialService.setShareMedia(ShareContentUtil.getSinaWeiboContent(shareContent, ""));
        mSocialService.directShare(context, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {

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
                    Toast.makeText(context, "分享失败[" + eCode + "] " +
                            eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Like shareToWXCircle but for QZone: postShare sends whatever content the caller already set
     * on the service.
     */
    public void shareByQZone(final UMSocialService mSocialService, final Context context) {
        mSocialService.postShare(context, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {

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
                    Toast.makeText(context, "分享失败[" + eCode + "] " +
                            eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shares directly to Evernote without setting media here, so the service's current content is
     * what gets sent.
     */
    public void shareByEvernote(final UMSocialService mSocialService, final Context context) {
        mSocialService.directShare(context, SHARE_MEDIA.EVERNOTE, new SocializeListeners.SnsPostListener() {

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
                    Toast.makeText(context, "分享失败[" + eCode + "] " +
                            eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

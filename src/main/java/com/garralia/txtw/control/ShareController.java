/*
 * Drives content sharing through the Umeng social SDK: each shareTo method resets the shared
 * static service, registers platforms and handlers, attaches media built by ShareContentUtil, then
 * posts to one platform. performShare is the index-based entry point for a picker whose labels and
 * icons come from getPlatformsNames and getPlatformsDrawables; all three derive their lists from
 * getCanSharePlatform, so an index means the same platform in each, and the index just past the
 * list falls back to the system share chooser. A single instance is kept in a static field,
 * created by getInstance and cleared by onDestroy. photoShareByUmeng instead opens the SDK's own
 * share panel with a fixed set of platforms.
 */
package com.garralia.txtw.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.garralia.txtw.R;
import com.garralia.txtw.entity.ShareEntity;
import com.garralia.txtw.util.ImageLoader;
import com.garralia.txtw.util.ShareContentUtil;
import com.melsarel.base.utils.application.ApplicationManageUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享类
 */
public class ShareController extends BaseController{
	
	/**
	 * Service shared by every instance and reassigned by each share entry point before use; the
	 * setShareMedia calls in those methods depend on that assignment having run first.
	 */
	public static UMSocialService mService;
	/**
	 * Singleton slot; getInstance fills it once and onDestroy empties it.
	 */
	private static ShareController mInstance = null;
	
	/**
	 * Package names probed by getCanSharePlatform; a platform is offered only when its package is
	 * installed.
	 */
	private final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";
	private final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
	private final String QZONE_PACKAGE_NAME = "com.qzone";
	private final String SINA_WEIBO_PACKAGE_NAME = "com.sina.weibo";
	
	private ShareController(Context context, ShareEntity sharePage) {
		super(context);
		this.sharePage=sharePage;
	}
	
	/**
	 * @param context 上下文
	 * @return ShareController
	 */
	public static ShareController getInstance(Context context,ShareEntity sharePage) {
		// Only the first call builds the instance and enables SDK logging; later calls return it
		// unchanged and ignore both arguments, so a new entity must be passed through
		// setSharePage.
		if (null == mInstance) {
			Log.LOG = true;
			mInstance = new ShareController(context,sharePage);
		}
		return mInstance;
	}

	/**
	 * 从容器中移除
	 */
	public static void onDestroy() {
		// The static slot is cleared before teardown so that, once this runs, getInstance builds a
		// fresh controller instead of returning the one being destroyed.
		ShareController tempInstance = mInstance;
		mInstance = null;
		
		if (tempInstance != null) {
			tempInstance.destory();
		}
	}
	
	/**
	 * Common setup for the direct share methods: obtains the service under the fixed descriptor,
	 * registers the SSO handler and the platforms, and sets the plain text. The context must be an
	 * Activity, since it is cast for the QQ, QZone and Evernote setup.
	 */
	private void setURLSharePlatform(Context context, String desContent, String url) {
		mService = UMServiceFactory.getUMSocialService("com.umeng.share");
        mService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        
        ShareContentUtil.addWXPlatform(context);
        ShareContentUtil.addQQAndQZonePlatform((Activity) context, url);
        ShareContentUtil.addEvernotePlatform((Activity) context);
        
        /** 设置分享内容*/
        mService.setShareContent(desContent);
    }
	
	/**
	 * 分享至新浪微博
	 */
	public void shareToSina(Context context, ShareEntity shareEntity) {
	    setURLSharePlatform(context, shareEntity.getContent(), shareEntity.getUrl());
		// Adds Sina-specific media built from the entity's content and URL on top of the plain
		// text set during setup.
		mService.setShareMedia(ShareContentUtil.getSinaWeiboContent(shareEntity.getContent(), shareEntity.getUrl()));
		ShareContentUtil.postShareTo(mService, context, SHARE_MEDIA.SINA);
	}
	
	
	/**
	 * 分享到腾讯微博
	 */
	public void shareToTencent(Context context, String desContent, String url) {
		// Unlike the other share methods this takes raw strings instead of a ShareEntity;
		// performShare never routes here.
		setURLSharePlatform(context, desContent, url);
		mService.setShareMedia(ShareContentUtil.getTXWeiboContent(desContent, url));
		ShareContentUtil.postShareTo(mService, context, SHARE_MEDIA.TENCENT);
	}
	
	/** 分享至微信朋友圈 */
	public void shareToWXCircle(Context context, ShareEntity shareEntity) {
	    setURLSharePlatform(context, shareEntity.getContent(), shareEntity.getUrl());
		mService.setShareMedia(ShareContentUtil.getWXCircleContent(shareEntity.getContent(),
		        shareEntity.getTitle(), shareEntity.getUrl(), shareEntity.getWebSiteIcon()));
		ShareContentUtil.postShareTo(mService, context, SHARE_MEDIA.WEIXIN_CIRCLE);
	}
	
	/** 分享至朋友 */
    public void shareToWXFriends(Context context, ShareEntity shareEntity) {
        setURLSharePlatform(context, shareEntity.getContent(), shareEntity.getUrl());
        mService.setShareMedia(ShareContentUtil.getWXContent(shareEntity.getContent(), shareEntity
                .getTitle(), shareEntity.getUrl(), shareEntity.getWebSiteIcon()));
        ShareContentUtil.postShareTo(mService, context, SHARE_MEDIA.WEIXIN);
    }
    
    /** 分享至QQ空间 */
    public void shareToQzone(Context context, ShareEntity shareEntity) {
        setURLSharePlatform(context, shareEntity.getContent(), shareEntity.getUrl());
        mService.setShareMedia(ShareContentUtil.getQZoneContent(shareEntity.getContent(),
                shareEntity.getTitle(), shareEntity.getUrl(), shareEntity.getWebSiteIcon()));
        ShareContentUtil.postShareTo(mService, context, SHARE_MEDIA.QZONE);
    }
    
    /** 分享至朋友 */
    public void shareToQQFriends(Context context, ShareEntity shareEntity) {
        setURLSharePlatform(context, shareEntity.getContent(), shareEntity.getUrl());
        mService.setShareMedia(ShareContentUtil.getQQContent(shareEntity.getContent(), shareEntity
                .getTitle(), shareEntity.getUrl(), shareEntity.getWebSiteIcon()));
        ShareContentUtil.postShareTo(mService, context, SHARE_MEDIA.QQ);
    }
    
    /** 分享至Evernote */
    public void shareToEverNote(Context context, ShareEntity shareEntity) {
        // Only the text from setup is shared; no media object is built, so the entity's title and
        // icon are not used.
        setURLSharePlatform(context, shareEntity.getContent(), shareEntity.getUrl());
        ShareContentUtil.postShareTo(mService, context, SHARE_MEDIA.EVERNOTE);
    }
	
	/**
	 * 分享图片
	 */
	public void photoShareByUment(Context context, ShareEntity shareContent) {
		// Delegates unchanged to photoShareByUmeng.
		photoShareByUmeng(context, shareContent);
	}
	
	/**
	 * Configures the service for panel-based sharing and opens it: registers SSO, WEIXIN,
	 * QQ/QZone, email and SMS handlers, restricts the panel to the listed platforms and fixes
	 * their order, then hands the entity's icon to setShareMedia. The context must be an Activity.
	 * Only the entity's icon is read; title and target URL are the fixed values passed below.
	 */
	public void photoShareByUmeng(Context context, ShareEntity shareContent) {
       mService = UMServiceFactory.getUMSocialService("com.umeng.share");
        mService.getConfig().setSsoHandler(new SinaSsoHandler());
        mService.getConfig().setSsoHandler(new TencentWBSsoHandler());
        ShareContentUtil.addWXPlatform(context);
        ShareContentUtil.addQQAndQZonePlatform((Activity) context, "http://www.share.example/");
        
 // 添加email
       EmailHandler  emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();

        // 添加短信
       SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
        // 初始化平台

        mService.getConfig().setPlatforms(
        		SHARE_MEDIA.WEIXIN,
        		SHARE_MEDIA.WEIXIN_CIRCLE,
        		SHARE_MEDIA.QQ,
        		SHARE_MEDIA.QZONE,
        		SHARE_MEDIA.SINA,
        		SHARE_MEDIA.TENCENT,
        		SHARE_MEDIA.DOUBAN,
        		SHARE_MEDIA.RENREN,
        		SHARE_MEDIA.EMAIL,
        		SHARE_MEDIA.SMS
        );
        // 设置分享列表的平台优先级排序
        mService.getConfig().setPlatformOrder(
        		SHARE_MEDIA.WEIXIN,
        		SHARE_MEDIA.WEIXIN_CIRCLE,
        		SHARE_MEDIA.QQ,
        		SHARE_MEDIA.QZONE,
        		SHARE_MEDIA.SINA,
        		SHARE_MEDIA.TENCENT,
        		SHARE_MEDIA.RENREN,
        		SHARE_MEDIA.DOUBAN,
        		SHARE_MEDIA.EMAIL,
        		SHARE_MEDIA.SMS);
        setShareMedia(context, shareContent.getWebSiteIcon(), "分享截图","", "http://www.share.example/");
    }
	
	/**
	 * Sets the bare image first and then one content object each for WEIXIN, WEIXIN_CIRCLE, QQ and
	 * QZONE, all sharing the image, title and target URL; only the QZONE object receives the text
	 * argument, the others get null. openShare comes last so the panel opens with all media in
	 * place.
	 */
	private void setShareMedia(Context context,UMImage webSiteIcon,String contentTitle, String text, String targetUrl) {
		mService.setShareMedia(webSiteIcon);
		mService.setShareMedia(ShareContentUtil.getWXContent(null, contentTitle, targetUrl, webSiteIcon));
		mService.setShareMedia(ShareContentUtil.getWXCircleContent(null, contentTitle, targetUrl, webSiteIcon));
		mService.setShareMedia(ShareContentUtil.getQQContent(null, contentTitle, targetUrl, webSiteIcon));
		mService.setShareMedia(ShareContentUtil.getQZoneContent(text, contentTitle, targetUrl, webSiteIcon));
		mService.openShare((Activity) context, false);
	}
	
	public interface ShareCallback{
	     ShareEntity getSharePage();//动态获取分享的内容
	}
	
	/**
	 * Entity read by performShare; set at construction and replaceable through setSharePage.
	 * performShare writes the resolved icon back into it.
	 */
	private ShareEntity sharePage;
	
	
	/**
	 * The index matches the lists from getPlatformsNames and getPlatformsDrawables. Example: with
	 * only QQ and Sina installed the platforms are [QQ, SINA] and the picker has three entries
	 * ending in the more entry; index 1 shares to SINA and index 2 equals the size and opens the
	 * system chooser.
	 */
	public void performShare(final Context context, int index) {
        final ShareEntity shareEntity = sharePage;
        
        List<SHARE_MEDIA> mPlatforms = getCanSharePlatform(context);
        // 最后一项为系统分享
        if (index==mPlatforms.size()) {
            shareWithSystem(context, shareEntity);
            return;
        }
        final SHARE_MEDIA platform = mPlatforms.get(index);
        // Icon resolution: no icon URL uses the launcher image; otherwise a cached copy is tried
        // first.
        Bitmap bitmap=null;
        if (shareEntity.getIconUrl() == null) {
            bitmap =  getBitmapFromResource(context, R.drawable.ic_launcher);
        }else {
            bitmap =  getImageFromCacheFile(shareEntity.getIconUrl());
        }
        // When neither source yields a bitmap the image is loaded asynchronously and sharing
        // continues in the callback, so this method can return before the share starts.
        if (bitmap==null) {
            loadImage(context, shareEntity.getIconUrl(), new ImageLoader.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(ImageView source, String imageUrl, Integer position, Drawable drawable) {
                        UMImage umImage = new UMImage(context, drawableToBitmap(drawable));
                        shareEntity.setWebSiteIcon(umImage);
                        shareToPlatform(context, platform, shareEntity);
                    }
                    @Override
                    public void onError(ImageView source, String imageUrl, Integer position) {
                        
                    }
                });
        }else {
            shareEntity.setWebSiteIcon(new UMImage(context, bitmap));
            shareToPlatform(context, platform, shareEntity);
        }
    }
	
	/**
	 * Only the five platforms getCanSharePlatform can return are handled; any other value does
	 * nothing.
	 */
	private void shareToPlatform(Context context, SHARE_MEDIA platform, ShareEntity shareEntity) {
	    if (SHARE_MEDIA.WEIXIN == platform) {
            shareToWXFriends(context, shareEntity);
        }else if (SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
            shareToWXCircle(context, shareEntity);
        }else if (SHARE_MEDIA.QQ == platform) {
            shareToQQFriends(context, shareEntity);
        }else if (SHARE_MEDIA.QZONE == platform) {
            shareToQzone(context, shareEntity);
        }else if (SHARE_MEDIA.SINA == platform) {
            shareToSina(context, shareEntity);
        }
	}

	/**
	 * Plain-text ACTION_SEND through a chooser titled with the share_to string; the body is the
	 * content immediately followed by the URL, and the URL alone also goes into EXTRA_HTML_TEXT.
	 */
	private void shareWithSystem(Context context, ShareEntity shareEntity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareEntity.getTitle());//标题
        intent.putExtra(Intent.EXTRA_TEXT, shareEntity.getContent() + shareEntity.getUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_HTML_TEXT, shareEntity.getUrl());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_to)));
    }
	
	/**
	 * Checked fresh on every call and built in a fixed order; WEIXIN and WEIXIN_CIRCLE depend on
	 * the same package, so one install adds two entries. The result may be empty, leaving only the
	 * system share.
	 */
	private List<SHARE_MEDIA> getCanSharePlatform(Context context) {
	    List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>();
	    if(ApplicationManageUtil.checkIsIntalledByPkgName(context, WEIXIN_PACKAGE_NAME)){
            mPlatforms.add(SHARE_MEDIA.WEIXIN);
            mPlatforms.add(SHARE_MEDIA.WEIXIN_CIRCLE);
	    }
	    if(ApplicationManageUtil.checkIsIntalledByPkgName(context, QQ_PACKAGE_NAME)){
	        mPlatforms.add(SHARE_MEDIA.QQ);
	    }
	    if(ApplicationManageUtil.checkIsIntalledByPkgName(context, QZONE_PACKAGE_NAME)){
	        mPlatforms.add(SHARE_MEDIA.QZONE);
	    }
	    if(ApplicationManageUtil.checkIsIntalledByPkgName(context, SINA_WEIBO_PACKAGE_NAME)){
	        mPlatforms.add(SHARE_MEDIA.SINA);
	    }
	    return mPlatforms;
	}
	
	/**
	 * Icons in the same order as getCanSharePlatform, plus a trailing more icon that stands for
	 * the system share at index size.
	 */
	public List<Integer> getPlatformsDrawables(Context context) {
	    List<SHARE_MEDIA> mPlatforms = getCanSharePlatform(context);
	    final List<Integer> mDrawables = new ArrayList<Integer>();
	    for (SHARE_MEDIA mPlatform : mPlatforms) {
	        if (mPlatform.equals(SHARE_MEDIA.WEIXIN)) {
	            mDrawables.add(R.drawable.umeng_socialize_wechat);
            }
	        if (mPlatform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                mDrawables.add(R.drawable.umeng_socialize_wxcircle);
            }
	        if (mPlatform.equals(SHARE_MEDIA.QQ)) {
                mDrawables.add(R.drawable.umeng_socialize_qq_on);
            }
	        if (mPlatform.equals(SHARE_MEDIA.QZONE)) {
                mDrawables.add(R.drawable.umeng_socialize_qzone_on);
            }
	        if (mPlatform.equals(SHARE_MEDIA.SINA)) {
                mDrawables.add(R.drawable.umeng_socialize_sina_on);
            }
        }
	    mDrawables.add(R.drawable.umeng_socialize_more);
        return mDrawables;
    }
	
	/**
	 * Labels parallel to getPlatformsDrawables; both end with the more entry, so the picker lists
	 * have one more item than the platform list.
	 */
	public List<String> getPlatformsNames(Context context) {
        List<SHARE_MEDIA> mPlatforms = getCanSharePlatform(context);
        final List<String> mNames = new ArrayList<String>();
        for (SHARE_MEDIA mPlatform : mPlatforms) {
            if (mPlatform.equals(SHARE_MEDIA.WEIXIN)) {
                mNames.add(context.getResources().getString(R.string.weixin));
            }
            if (mPlatform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                mNames.add(context.getResources().getString(R.string.wx_circle));
            }
            if (mPlatform.equals(SHARE_MEDIA.QQ)) {
                mNames.add(context.getResources().getString(R.string.qq_friends));
            }
            if (mPlatform.equals(SHARE_MEDIA.QZONE)) {
                mNames.add(context.getResources().getString(R.string.qzone));
            }
            if (mPlatform.equals(SHARE_MEDIA.SINA)) {
                mNames.add(context.getResources().getString(R.string.sina_weibo));
            }
        }
        mNames.add(context.getResources().getString(R.string.more));
        return mNames;
    }
	
	/**
	 * Decodes a drawable resource; performShare uses it for the default share icon when the entity
	 * has no icon URL.
	 */
	public static Bitmap getBitmapFromResource(Context context, int ResId) {
	    return BitmapFactory.decodeResource(context.getResources(), ResId);
	}
	
	/**
	 * Replaces the entity used by later performShare calls; needed because getInstance ignores its
	 * entity argument after the first call.
	 */
	public void setSharePage(ShareEntity sharePage) {
        this.sharePage = sharePage;
    }
}

/*
 * Builds share actions for a ShareEntity page through the Umeng social SDK, with a fallback to the
 * system share chooser. getCanSharePlatform finds which client apps are installed.
 * getPlatformsNames and getPlatformsDrawables turn that list into labels and icons, each with one
 * extra trailing "more" entry, and performShare maps a tapped index back onto the same list. Each
 * shareTo method first calls setURLSharePlatform to rebuild the static mService, then attaches
 * platform-specific media and posts. One instance is kept in a static field until onDestroy clears
 * it.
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

public class ShareControl extends BaseController {

	/**
	 * getCanSharePlatform checks these package names; WEIXIN_PACKAGE_NAME alone enables two
	 * entries, WEIXIN and WEIXIN_CIRCLE.
	 */
	private final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";
	private final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
	private final String QZONE_PACKAGE_NAME = "com.qzone";
	private final String SINA_WEIBO_PACKAGE_NAME = "com.sina.weibo";

	/**
	 * Shared singleton: getInstance creates it once and onDestroy resets it to null.
	 */
	private static ShareControl mInstance = null;

	/**
	 * Static service rebuilt by setURLSharePlatform and photoShareByUmeng; the share calls read it
	 * right afterward, so one of those must run first.
	 */
	public static UMSocialService mService = null;

	/**
	 * Page that performShare shares; it is set at construction and can be replaced with
	 * setSharePage.
	 */
	private ShareEntity sharePage;

	private ShareControl(Context ctx, ShareEntity mPage) {
		super(ctx);
		this.sharePage = mPage;
	}

	/**
	 * Only the first call uses ctx and mPage; later calls return the existing instance and ignore
	 * both, so a caller with a different page must use setSharePage.
	 */
	public static ShareControl getInstance(Context ctx, ShareEntity mPage) {

		if (mInstance == null) {

			// Turns on the SDK's Log flag once, when the instance is first created.
			Log.LOG = true;
			mInstance = new ShareControl(ctx, mPage);
		}

		return mInstance;
	}

	public static void onDestroy() {

		// The static field is cleared before destroying, so a later getInstance call builds a
		// fresh instance instead of returning the destroyed one.
		ShareControl sc = mInstance;
		mInstance = null;
		if (sc != null) {

			sc.destory();
		}
	}

	/**
	 * Gets the service under the "com.umeng.share" descriptor, registers SSO and client platforms,
	 * then sets the text. ctx must be an Activity because it is cast for the QQ/QZone and Evernote
	 * setup; any other Context throws ClassCastException.
	 */
	private void setURLSharePlatform(Context ctx, String title, String targetUrl) {

		mService = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 腾讯微博
		mService.getConfig().setSsoHandler(new TencentWBSsoHandler());
		ShareContentUtil.addWXPlatform(ctx);
		ShareContentUtil.addQQAndQZonePlatform((Activity) ctx, targetUrl);
		ShareContentUtil.addEvernotePlatform((Activity) ctx);
		mService.setShareContent(title);
	}

    /**
     * Each shareTo method follows the same three steps: rebuild mService with the page's content
     * and URL, set the media built for that platform, then post.
     */
    public void shareToSina(Context ctx, ShareEntity mPage) {

        setURLSharePlatform(ctx, mPage.getContent(), mPage.getUrl());
        mService.setShareMedia(ShareContentUtil.getSinaWeiboContent(mPage.getContent(), mPage.getUrl()));

        ShareContentUtil.postShareTo(mService, ctx, SHARE_MEDIA.SINA);
    }

	public void shareToTencent(Context ctx, String title, String url) {
		
		setURLSharePlatform(ctx, title, url);
		mService.setShareMedia(ShareContentUtil.getTXWeiboContent(title, url));
		ShareContentUtil.postShareTo(mService, ctx, SHARE_MEDIA.SINA);
	}

	public void shareToWXCircle(Context ctx, ShareEntity mPage) {
		
		setURLSharePlatform(ctx, mPage.getContent(), mPage.getUrl());
		mService.setShareMedia(ShareContentUtil.getWXCircleContent(mPage.getContent(), mPage.getTitle() , mPage.getUrl(), mPage.getWebSiteIcon()));
		ShareContentUtil.postShareTo(mService, ctx, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	public void shareToWXFriends(Context ctx, ShareEntity mPage) {
		
		setURLSharePlatform(ctx, mPage.getContent(), mPage.getUrl());
		mService.setShareMedia(ShareContentUtil.getWXContent(mPage.getContent(), mPage.getTitle() ,mPage.getUrl(), mPage.getWebSiteIcon()));
		ShareContentUtil.postShareTo(mService, ctx, SHARE_MEDIA.WEIXIN);
	}
	
	public void shareToQzone(Context ctx, ShareEntity mPage) {

		setURLSharePlatform(ctx, mPage.getContent(), mPage.getUrl());
		mService.setShareMedia(ShareContentUtil.getQZoneContent(mPage.getContent(), mPage.getTitle() , mPage.getUrl(), mPage.getWebSiteIcon()));
		ShareContentUtil.postShareTo(mService, ctx, SHARE_MEDIA.QZONE);
	}

	public void shareToQQFriends(Context ctx, ShareEntity mPage) {
		
		setURLSharePlatform(ctx, mPage.getContent(), mPage.getUrl());
		mService.setShareMedia(ShareContentUtil.getQQContent(mPage.getContent(), mPage.getTitle() , mPage.getUrl(), mPage.getWebSiteIcon()));
		ShareContentUtil.postShareTo(mService, ctx, SHARE_MEDIA.QQ);
	}

	/**
	 * No platform-specific media is set here, so only the text from setURLSharePlatform is posted.
	 */
	public void shareToEverNote(Context ctx, ShareEntity mPage) {
		
		setURLSharePlatform(ctx, mPage.getContent(), mPage.getUrl());
		ShareContentUtil.postShareTo(mService, ctx, SHARE_MEDIA.EVERNOTE);
	}

	public void photoShareByUment(Context ctx, ShareEntity mPage) {

		photoShareByUmeng(ctx, mPage);
	}

	/**
	 * Opens the SDK's own share panel with a fixed title and target URL, using only the page's
	 * website icon from the page. Email and SMS handlers are added to the SDK before the platform
	 * list is set.
	 */
	public void photoShareByUmeng(Context ctx, ShareEntity mPage) {

		mService = UMServiceFactory.getUMSocialService("com.umeng.share");
		String title = "分享截图";
		String content = "";
		String targetUrl = "http://www.share-site.example/";

	    //open sinaweibo when click share to sinaweibo
		mService.getConfig().setSsoHandler(new SinaSsoHandler());
		//Tecent WeiBo
		mService.getConfig().setSsoHandler(new TencentWBSsoHandler());

		ShareContentUtil.addWXPlatform(ctx);
		ShareContentUtil.addQQAndQZonePlatform((Activity) ctx, targetUrl);
	    //Email
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		//SMS
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		//add all share platform
		mService.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.RENREN,SHARE_MEDIA.EMAIL,SHARE_MEDIA.SMS);
		//set the platform display order
		mService.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.EMAIL,SHARE_MEDIA.SMS);
		setShareMedia(ctx, mPage.getWebSiteIcon(), title, content, targetUrl);
	}

	/**
	 * Sets the bare image first, then one content object per platform type. Only the QZone object
	 * gets the content text; the others get null. It ends by opening the panel, so ctx must be an
	 * Activity.
	 */
	private void setShareMedia(Context ctx, UMImage webSiteIcon, String title, String content, String targetUrl) {

		mService.setShareMedia(webSiteIcon);
		mService.setShareMedia(ShareContentUtil.getWXContent(null, title ,targetUrl, webSiteIcon));
		mService.setShareMedia(ShareContentUtil.getWXCircleContent( null, title , targetUrl, webSiteIcon));
		mService.setShareMedia(ShareContentUtil.getQQContent(null, title , targetUrl, webSiteIcon));
		mService.setShareMedia(ShareContentUtil.getQZoneContent(content, title, targetUrl, webSiteIcon));
		mService.openShare((Activity) ctx, false);
	}
	
	/**
	 * position indexes the list from getCanSharePlatform, plus one extra slot at the end for the
	 * system chooser, matching the trailing "more" entry of the name and icon lists. With only the
	 * WEIXIN and SINA_WEIBO apps installed the list is [WEIXIN, WEIXIN_CIRCLE, SINA]: positions 0
	 * to 2 share there and position 3 opens the chooser. The list is rebuilt here, so indices
	 * match the UI only while the set of installed apps is unchanged.
	 */
	public void performShare(final Context ctx, int position){
		
		List<SHARE_MEDIA> supportPlatforms = getCanSharePlatform(ctx);
		final ShareEntity mPage = sharePage;
		
		if (position == supportPlatforms.size()) {
			 shareWithSystem(ctx, mPage);
		}else {
			final SHARE_MEDIA sharePlatform = supportPlatforms.get(position);
			Bitmap bitmap;
			// Without an icon URL the launcher icon is decoded from resources; otherwise a cached
			// file for the URL is tried.
			if (mPage.getIconUrl() == null) {
				bitmap = getBitmapFromResource(ctx, R.drawable.ic_launcher);
			}else {
				bitmap = getImageFromCacheFile(mPage.getIconUrl());
			}
			
			// On a cache miss the icon is loaded asynchronously and sharing happens in the
			// callback. If loading fails, onError does nothing and no share is made.
			if (bitmap == null) {
				
				loadImage(ctx, mPage.getIconUrl(), new ImageLoader.OnImageLoadListener() {
					
					@Override
					public void onImageLoad(ImageView imageView, String url,
							Integer loadType, Drawable drawable) {

						mPage.setWebSiteIcon(new UMImage(ctx, drawableToBitmap(drawable)));
						
						shareToPlatform(ctx, sharePlatform, mPage);
					}
					
					@Override
					public void onError(ImageView imageView, String url,
							Integer loadType) {
					}
				});
			}else {
				
				mPage.setWebSiteIcon(new UMImage(ctx, bitmap));
				shareToPlatform(ctx, sharePlatform, mPage);
			}
		}
		
	}

	/**
	 * Handles only the five platforms getCanSharePlatform can return; any other value does
	 * nothing.
	 */
	private void shareToPlatform(Context ctx, SHARE_MEDIA sharePlatform, ShareEntity mPage) {
		
		if (SHARE_MEDIA.WEIXIN == sharePlatform) {
			// share to wx
			shareToWXFriends(ctx, mPage);
		} else if (SHARE_MEDIA.WEIXIN_CIRCLE == sharePlatform) {
			// share to wx friends circle
			shareToWXCircle(ctx, mPage);
		} else if (SHARE_MEDIA.QQ == sharePlatform) {
			// share to qq
			shareToQQFriends(ctx, mPage);
		} else if (SHARE_MEDIA.QZONE == sharePlatform) {
			// share to qzone
			shareToQzone(ctx, mPage);
		}else if (SHARE_MEDIA.SINA == sharePlatform) {
			shareToSina(ctx, mPage);
		}
	}

	/**
	 * Sends a plain-text ACTION_SEND wrapped in a chooser titled with R.string.share_to.
	 */
	private void shareWithSystem(Context ctx, ShareEntity mPage) {
	
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mPage.getTitle());
		// Content and URL are joined with no separator, so content "abc" and URL "def" give
		// "abcdef".
		intent.putExtra(Intent.EXTRA_TEXT, mPage.getContent() + mPage.getUrl());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_HTML_TEXT, mPage.getUrl());
		ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.share_to)));
	}
	
	/**
	 * Packages are checked in a fixed order, so the list is always a subsequence of WEIXIN,
	 * WEIXIN_CIRCLE, QQ, QZONE, SINA. If none of the apps is installed the list is empty, leaving
	 * only the chooser slot at position 0.
	 */
	private List<SHARE_MEDIA> getCanSharePlatform(Context ctx){

		List<SHARE_MEDIA> supportPlatforms = new ArrayList<SHARE_MEDIA>();
		if (ApplicationManageUtil.checkIsIntalledByPkgName(ctx, WEIXIN_PACKAGE_NAME)) {

			supportPlatforms.add(SHARE_MEDIA.WEIXIN);
			supportPlatforms.add(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
		if (ApplicationManageUtil.checkIsIntalledByPkgName(ctx, QQ_PACKAGE_NAME)) {

			supportPlatforms.add(SHARE_MEDIA.QQ);
		}
		if (ApplicationManageUtil.checkIsIntalledByPkgName(ctx, QZONE_PACKAGE_NAME)) {

			supportPlatforms.add(SHARE_MEDIA.QZONE);
		}

		if (ApplicationManageUtil.checkIsIntalledByPkgName(ctx, SINA_WEIBO_PACKAGE_NAME)) {

			supportPlatforms.add(SHARE_MEDIA.SINA);
		}
		
		return supportPlatforms;
	}
	
	/**
	 * Icons are added in platform order, and the last entry is the "more" icon, so the result
	 * always has one more element than getCanSharePlatform returns.
	 */
	public List<Integer> getPlatformsDrawables(Context ctx) {

		List<SHARE_MEDIA> supportPlatforms = getCanSharePlatform(ctx);

		List<Integer> platformDrawables = new ArrayList<Integer>();

		for (SHARE_MEDIA platform : supportPlatforms) {

			if (platform.equals(SHARE_MEDIA.WEIXIN)) {
				platformDrawables.add(R.drawable.umeng_socialize_wechat);
			}
			if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
				platformDrawables.add(R.drawable.umeng_socialize_wxcircle);
			}
			if (platform.equals(SHARE_MEDIA.QQ)) {
				platformDrawables.add(R.drawable.umeng_socialize_qq_on);
			}
			if (platform.equals(SHARE_MEDIA.QZONE)) {
				platformDrawables.add(R.drawable.umeng_socialize_qzone_on);
			}
			if (platform.equals(SHARE_MEDIA.SINA)) {
				platformDrawables.add(R.drawable.umeng_socialize_sina_on);
			}
		}
		
		platformDrawables.add(R.drawable.umeng_socialize_more);

		return platformDrawables;
	}

	/**
	 * Built in parallel with getPlatformsDrawables, with the same order and the same trailing
	 * "more" label, so index i names the target that performShare(ctx, i) uses.
	 */
	public List<String> getPlatformsNames(Context ctx) {

		List<SHARE_MEDIA> supportPlatforms = getCanSharePlatform(ctx);

		List<String> platformNames = new ArrayList<String>();

		for (SHARE_MEDIA platform : supportPlatforms) {

			if (platform.equals(SHARE_MEDIA.WEIXIN)) {
				platformNames.add(ctx.getResources().getString(R.string.weixin));
			}
			if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
				platformNames.add(ctx.getResources().getString(R.string.wx_circle));
			}
			if (platform.equals(SHARE_MEDIA.QQ)) {
				platformNames.add(ctx.getResources().getString(R.string.qq_friends));
			}
			if (platform.equals(SHARE_MEDIA.QZONE)) {
				platformNames.add(ctx.getResources().getString(R.string.qzone));
			}
			if (platform.equals(SHARE_MEDIA.SINA)) {
				platformNames.add(ctx.getResources().getString(R.string.sina_weibo));
			}
		}
		
		platformNames.add(ctx.getResources().getString(R.string.more));

		return platformNames;
	}

	/**
	 * decodeResource returns null when the resource cannot be decoded as a bitmap, and
	 * performShare treats that null as a cache miss.
	 */
	public static Bitmap getBitmapFromResource(Context context ,int id){
		
	    return BitmapFactory.decodeResource(context.getResources(), id);
	}
	
	public void setSharePage(ShareEntity sharePage) {
		this.sharePage = sharePage;
	}

	/**
	 * Lets a component supply the page to share when asked.
	 */
	public interface ShareCallback {

		public ShareEntity getSharePage();
	}

}

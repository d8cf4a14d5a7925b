/*
 * Lets the user crop a browser screenshot, take it whole, or render the full current page, then
 * save the result to external storage or share it through the Umeng social SDK. onCreate finds the
 * views, takes the bitmap held by BrowserApplication.cutView and registers the share platforms.
 * confirm, fullScreen and fullPage each pass a bitmap to showConfirmDialog, whose listeners all
 * hold that same bitmap: one previews it, the button listener writes it in the background through
 * saveBitmap and then saves or shares it, and the dismiss listener recycles it when asked to. The
 * field confirm keeps the open dialog so the save and share callbacks can close it.
 */
package com.garralia.txtw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.umeng.UmengBaseActivity;
import com.garralia.txtw.utils.ScreenShot;
import com.garralia.txtw.widgets.CutView;
import com.garralia.txtw.wxapi.ShareContentUtil;
import com.melsarel.base.utils.BitmapUtils;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.component.DialogUtil;
import com.melsarel.base.utils.component.ToastUtil;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 截图功能
 */

public class CutViewActivity extends UmengBaseActivity{

	/**
	 * Selection overlay whose rect confirm reads directly as pixel coordinates into bitmap.
	 */
	private CutView cutView = null;
	/**
	 * Screenshot shown in imageView; fullScreen passes it with isRecycle false, so dismissing the
	 * dialog leaves it intact.
	 */
	private Bitmap bitmap = null;
	/**
	 * Dialog from the latest showConfirmDialog call; each call replaces it, and the save and share
	 * callbacks dismiss it.
	 */
	private Dialog confirm;
	/**
	 * Preview view inside the latest dialog; OnDialogShowListener reads its laid-out height to
	 * decide whether to scale.
	 */
	private ImageView imgCutView;
	private ImageView imageView = null;
	/**
	 * Share controller set up in setSharePlatform; setShareMedia, the share button and
	 * onActivityResult all use it, so setSharePlatform must run first.
	 */
	private UMSocialService mController;
	private UMImage media;
	/**
	 * Fixed share texts set in setSharePlatform and passed into the per-platform share content.
	 */
	private String title, content, url;

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setValue needs imageView from setView, so the order of these calls matters.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cutview_activity);
		setView();
		setValue();
		setSharePlatform();
	}
	
	private void setView() {
		cutView = (CutView) findViewById(R.id.cutview);
		imageView = (ImageView) findViewById(R.id.imageView_image);
	}

	private void setValue() {
		if (bitmap == null) {
			// The bitmap is the same object stored in BrowserApplication.cutView, so onDestroy only
			// drops this reference and leaves the shared bitmap to the application.
			bitmap = ((BrowserApplication) getApplication()).cutView;
			imageView.setImageBitmap(bitmap);
		}
	}
	
	private void setSharePlatform() {
		
		// The SSO handlers and platform lists below are registered on this controller's config.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		title = "\u5206\u4eab\u622a\u56fe";
		content = "";
		url = "http://www.browser-site.example/";
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 设置腾讯微博SSO handler
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		
		// The QQ and QZone helper also receives the url as the link target.
		ShareContentUtil.addWXPlatform(this);
		ShareContentUtil.addQQAndQZonePlatform(this, url);
		// 邮件
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		// 短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		
		
		//设置要分享到的平台
		mController.getConfig().setPlatforms(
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
		
		// Share panel order; it matches the list above except that RENREN comes before DOUBAN.
		mController.getConfig().setPlatformOrder(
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
		
	}
	/**
	 * Sets a default image for platforms without their own content, then sets separate content for
	 * WeChat, WeChat Moments, QQ and QZone. Only QZone gets the content text; the others get null.
	 * It is called just before openShare, so each share uses the dialog's current bitmap.
	 */
	private void setShareMedia(Bitmap shareBmp) {
		
		media = new UMImage(this, shareBmp);
		//默认分享内容（没有SHARE单独设置分享内容的分享方式）
		mController.setShareMedia(media);
		//单独分享微信
		mController.setShareMedia(ShareContentUtil.getWXContent(null, title, url, media));
		//单独分享微信朋友圈
		mController.setShareMedia(ShareContentUtil.getWXCircleContent(null,title, url, media));
		//单独分享QQ
		mController.setShareMedia(ShareContentUtil.getQQContent(null, title, url, media));
		//单独分享QQ空间
		mController.setShareMedia(ShareContentUtil.getQZoneContent(content, title, url, media));
	}

	/**
	 * Copies the selected rectangle into a new bitmap, so the dialog can recycle it on dismiss
	 * without touching the shared screenshot. For example, left 10, top 20, width 300 and height
	 * 200 give a 300x200 bitmap starting at pixel (10,20). createBitmap throws if the rect reaches
	 * outside the bitmap.
	 */
	public void confirm(View view) {
		Bitmap saveBitmap = Bitmap.createBitmap(bitmap, cutView.rect.left,
				cutView.rect.top, cutView.rect.width(), cutView.rect.height());
		showConfirmDialog(this ,saveBitmap , true);
	}

	public void fullScreen(View v) {
		// Reloads from the application when the bitmap was cleared or recycled. It passes
		// isRecycle = false because this bitmap is the shared BrowserApplication.cutView, which
		// stays with the application.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = null;
			bitmap = ((BrowserApplication) getApplication()).cutView;
			imageView.setImageBitmap(bitmap);
		}
		showConfirmDialog(this ,bitmap , false);

	}

	/**
	 * Falls back to fullScreen when the application has no current WebView. Otherwise the callback
	 * shows the rendered page with isRecycle true, because that bitmap belongs only to the dialog.
	 */
	public void fullPage(View v) {
		WebView mWebView = ((BrowserApplication) getApplication()).currentWebView;
		if (mWebView == null) {
			fullScreen(null);
		} else {
			try {
				OnSaveBitmapComplete complete = new OnSaveBitmapComplete() {
					@Override
					public void onConplete(Bitmap bitmap,String path) {
						showConfirmDialog(CutViewActivity.this, bitmap, true);
					}
				};
				webViewFullPage(complete);
			} catch (Exception e1) {
				ToastUtil.ToastLengthShort(this,getString(R.string.image_too_large));
			}
		}

	}

	/**
	 * 取消,退出截图
	 * @param v
	 */
	public void cancel(View v) {
		Toast.makeText(this, getString(R.string.msg_cancel_shot), Toast.LENGTH_SHORT).show();
		cutView = null;
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops the screenshot held since setValue, which is also BrowserApplication.cutView.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * 显示确定保存全屏截图 和分享按钮的对话框
	 * 
	 * @param bitmap
	 *            要保存的和显示的图片（必须等比）
	 *  @param isRecycle 要保存的图片recycle
	 */
	private void showConfirmDialog(Activity context ,Bitmap bitmap , boolean isRecycle) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.cut_view_confirm_dialog, null);
		confirm = new Dialog(
				context,
				R.style.transparentDialogTheme);
		// Integer division runs before the multiply, so a 1080-pixel-wide screen gives 1080 / 10 =
		// 108, then 108 * 9 = 972; a width of 1081 also gives 972.
		int width = ScreenUtil.getScreenWidth(context) / 10 * 9;
		int height = ScreenUtil.getScreenHeight(context) / 10 * 7;
		confirm.setContentView(view, new LinearLayout.LayoutParams(width,
				height));
		imgCutView = (ImageView) view.findViewById(R.id.img_cutview);
		Button btnSave =(Button) view.findViewById(R.id.btn_sure);
		Button btnCancle =(Button) view.findViewById(R.id.btn_cancel);
		// Both buttons get the same listener type, which branches on the clicked view's id. The
		// button, show and dismiss listeners each keep a reference to this bitmap.
		btnSave.setOnClickListener(new WidgetOnClickListener(bitmap));
		btnCancle.setOnClickListener(new WidgetOnClickListener(bitmap));
		confirm.setOnShowListener(new OnDialogShowListener(bitmap));
		// Recycles on dismiss only when isRecycle is true, that is, for the cropped copy or the
		// rendered page.
		confirm.setOnDismissListener(new OnDialogDismiss(bitmap ,isRecycle));
		confirm.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 *在後台保存图片在指定路径下
	 *@param bitmap
	 *@param complete保存完成的回调接口
	 */
	private void saveBitmap(final Bitmap bitmap ,final String path, final OnSaveBitmapComplete complete) {
		// Shows a progress dialog and writes the bitmap to path with ScreenShot.savePic on the
		// background step. The post step then dismisses the dialog and calls complete with the
		// same bitmap and path. The prepare step does nothing, and the background result is always
		// null.
		final ProgressDialog pd = DialogUtil.getProgressDialogCancelIsFalse(this,
				getString(R.string.str_operateing));
		pd.show();
		AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
			@Override
			public Void call() {
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<Map<String, Object>>() {
			@Override
			public Map<String, Object> call(AsyncTaskEmulate.IProgressListener listener) {
				ScreenShot.savePic(bitmap,path);
				return null;
			}
		}, new AsyncTaskEmulate.PostCall<Map<String, Object>>() {

			@Override
			public void handle(Map<String, Object> result) {
				DialogUtil.dismissProgressDialog(CutViewActivity.this, pd);
				if(complete!=null) complete.onConplete(bitmap,path);
			}
		}, null);
	}
	
	/**
	 * 截图一个完整的网页图片，要找一个屏幕宽度，该网页无限高度
	 * 
	 * @param complete
	 *            截图完成的回调接口
	 */
	private void webViewFullPage(final OnSaveBitmapComplete complete) {

		final ProgressDialog pd = DialogUtil.getProgressDialogCancelIsFalse(this,
				getString(R.string.str_operateing));
		pd.show();
		AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {

			@Override
			public Void call() {
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<Bitmap>() {
			@Override
			public Bitmap call(AsyncTaskEmulate.IProgressListener listener) {
				// Yields null; the page is drawn in the post step below.
				return null;

			}
		}, new AsyncTaskEmulate.PostCall<Bitmap>() {

			@Override
			public void handle(Bitmap result) {
				// The WebView may only be used on its UI thread, so the page is rendered here.
				WebView webView=((BrowserApplication) getApplication()).currentWebView;
				Bitmap fullBitmap = null;
				try {
					System.gc();
					float scale = webView.getScale();
					// The bitmap height is the content height times the zoom scale. For example, a
					// content height of 3000 at scale 1.5 gives a bitmap 4500 pixels high and as
					// wide as the view.
					int height = (int) (webView.getContentHeight() * scale);
					fullBitmap = Bitmap.createBitmap(webView.getWidth(),
							height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(fullBitmap);
					webView.draw(canvas);
				} catch (Error e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = fullBitmap;
				DialogUtil.dismissProgressDialog(CutViewActivity.this, pd);
				if (result == null) {
					ToastUtil.ToastLengthShort(CutViewActivity.this,getString(R.string.image_too_large));
				}else if (isFinishing()){
					result.recycle();
				}else if(complete!=null){
					complete.onConplete(result,"");
				}

			}
		}, null);

	}
	
	/**
	 * Called after a save or a page render; for a render the path is the empty string.
	 */
	private interface OnSaveBitmapComplete{
		void onConplete(Bitmap bitmap ,String path);
	}
	/**
	 * Dialog里面按钮的点击监听
	 *
	 */
	private class WidgetOnClickListener implements View.OnClickListener{

		/**
		 * The bitmap that either button saves or shares; it is the same one the dismiss listener
		 * may recycle.
		 */
		private Bitmap fullBitmap ;
		/**
		 * 要保存的图片
		 * @param bitmap
		 */
		public WidgetOnClickListener(Bitmap bitmap) {
			fullBitmap = bitmap;
		}
		
		@Override
		public void onClick(View v) {
			//保存到手机
			if (v.getId()==R.id.btn_sure) {
				// Save target under external storage, named by the current time in milliseconds so
				// each save makes a new file. The success toast reports this path.
				final String path = new StringBuilder(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append("/GreenNetBrowser/cutview/")
						.append(System.currentTimeMillis()).append(".png").toString();
				System.out.println(path);
				OnSaveBitmapComplete complete = new OnSaveBitmapComplete() {
					@Override
					public void onConplete(Bitmap bitmap,String strPath) {
						// Finishes the activity and closes the dialog. The save has already
						// completed here, so the dismiss listener may safely recycle fullBitmap.
						CutViewActivity.this.finish();
						CutViewActivity.this.cutView = null;
						confirm.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.save_success_and_path,path),
								Toast.LENGTH_SHORT).show();
					}
				};
				saveBitmap(fullBitmap,path, complete);
			}
			//分享
			if (v.getId()==R.id.btn_cancel) {
				final String  strPrefix = "share";
				// Removes earlier files starting with "share" from the app's private files
				// directory before the new one is written.
				deleteFileByPrefix(getFilesDir(), strPrefix);
				// Creates an empty private file (API 24 on refuses world-readable ones) and returns its path, or null if it
				// cannot be opened. savePic then writes the image to that path.
				final String path = createReadableFile(CutViewActivity.this, new StringBuilder(strPrefix).append(System.currentTimeMillis())
						.append(".png").toString());
				System.out.println(path);
				OnSaveBitmapComplete complete = new OnSaveBitmapComplete() {
					@Override
					public void onConplete(Bitmap bitmap,String path) {
						// The share content is built from the bitmap itself rather than the
						// written file. The dialog is dismissed only after openShare has been
						// called.
						setShareMedia(fullBitmap);
						mController.openShare(CutViewActivity.this, false);
						confirm.dismiss();
					}
				};
				saveBitmap(fullBitmap,path, complete);
				
			}
		}
		
		/**
		 * 删除指定目录下指定前缀的文件
		 */
		private void deleteFileByPrefix(File file, String strPrefix) {
			// listFiles gives null when the directory cannot be listed, so nothing is deleted
			// then. Failed deletions are ignored.
			File files[] = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().startsWith(strPrefix)) {
						f.delete();
					}
				}
			}
		}
		
		/**
		 * 创建一个文件路径，保存图片 。并返回该路径
		 */
		private String createReadableFile(Context context, String name){
			FileOutputStream outboss = null;
			try {
				outboss = context.openFileOutput(name, Context.MODE_PRIVATE);
				// The returned path names the file that openFileOutput has just created in
				// getFilesDir().
				return new File(context.getFilesDir(), name).getAbsolutePath();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if(outboss != null){
					try {
						outboss.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Dialog显示监听通知
	 *
	 */
	private class OnDialogShowListener implements DialogInterface.OnShowListener{
		private Bitmap bitmap; 
		
		/**
		 * @param bitmap要保存的图片
		 */
		private OnDialogShowListener(Bitmap bitmap ) {
			super();
			this.bitmap = bitmap;
		}



		@Override
		public void onShow(DialogInterface dialog) {
			// Runs after the dialog is shown, so imgCutView already has its laid-out height. A
			// taller bitmap is scaled to that height, and any other bitmap is shown unchanged.
			if (bitmap.getHeight() <= imgCutView.getHeight()) {
				imgCutView.setImageBitmap(bitmap);
			} else {
				Bitmap bitmapZoom = BitmapUtils.zoomBitmap(bitmap,
						imgCutView.getHeight(), false);
				imgCutView.setImageBitmap(bitmapZoom);

			}
		}
		
		
	}
	
	/**
	 * Dialog消失的监听
	 *
	 */
	private class OnDialogDismiss implements DialogInterface.OnDismissListener{

		private Bitmap mBitmap;
		private boolean recycle;
		
		
		private OnDialogDismiss(Bitmap bitmap , boolean isRecycle) {
			mBitmap = bitmap;
			recycle = isRecycle;
		}



		@Override
		public void onDismiss(DialogInterface dialog) {
			// Skips bitmaps that are already recycled, so a second dismiss does nothing.
			if (recycle && mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				mBitmap = null;
				System.gc();
			}
		}
	}
}

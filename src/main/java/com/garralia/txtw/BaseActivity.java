/*
 * Base for the app's activities. It loads images into views, first from a file cache and then from
 * the network, and keeps the window brightness in step with the stored preference. The brightness
 * receiver is registered in onStart and unregistered in onStop, so change broadcasts only reach an
 * activity between those two calls. onStart also reapplies the stored value. The image loader and
 * file cache are created in onCreate, so loadImage must not run before it, and the loader is
 * destroyed in onDestroy. Subclasses supply setView, setValue and setListener.
 */
package com.garralia.txtw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.ImageFileCache;
import com.garralia.txtw.util.ImageLoader;
import com.garralia.txtw.util.UrlUtil;
import com.melsarel.base.utils.NetWorkUtil;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.UMengUtil;

public abstract class BaseActivity extends FragmentActivity {
	
	/**
	 * Starts as the base class name and is replaced in onCreate by the concrete subclass name, so
	 * log lines show which activity wrote them.
	 */
	protected String TAG = BaseActivity.class.getSimpleName();
	private ImageLoader mImageLoader;
	private ImageFileCache mFileCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = this.getClass().getSimpleName();
		Log.i(TAG, "onCreate");
		UMengUtil.onError(this);
		mImageLoader = new ImageLoader();
		mFileCache = new ImageFileCache();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
		// Paired with unregisterReceiver in onStop. Brightness is also applied at once, so a
		// change made while this activity was stopped is picked up when it returns.
		registerReceiver(mBrocadReceiver, new IntentFilter("com.garralia.txtw.brightness_change"));
		setBrightness(AppPreference.getBrightness(this));
	}

	/**
	 * The receiver reads the latest stored brightness rather than anything carried in the intent,
	 * so the broadcast only signals that the preference changed.
	 */
	private BroadcastReceiver mBrocadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.garralia.txtw.brightness_change".equals(intent.getAction())){
				int brightness = AppPreference.getBrightness(context);
				setBrightness(brightness);
			}
		}
		
	};
	
	// mode 0: brightness set by the app, mode 1: follow the system brightness
	protected void setBrightness(int brightness){
		// In mode 0, screenBrightness takes a 0..1 float, so the stored 0..255 value is scaled:
		// 128 becomes 128/255f, about 0.502. Any other mode value leaves the window untouched.
		if(AppPreference.getBrightnessMode(this) == 0){
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.screenBrightness = brightness/255f;
			getWindow().setAttributes(attrs);
		}else if(1 == AppPreference.getBrightnessMode(this)){
			ScreenUtil.followSystemBrightness(this);
		}
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop");
		unregisterReceiver(mBrocadReceiver);
		super.onStop();
	}
	
	protected abstract void setView();
	protected abstract void setValue();
	protected abstract void setListener();
	
	public void loadImage(ImageView iv, String url, int defaultResId) {
		if(!TextUtils.isEmpty(url) && UrlUtil.isImage(url)) {
			// The disk cache is checked first. A hit is shown at once and no network request is
			// made.
			Bitmap map = (Bitmap) mFileCache.getImage(url, null);
			if(map != null) {
				iv.setImageBitmap(map);
				return;
			}
			
			if (NetWorkUtil.isNetworkAvailable(this)) {
				mImageLoader.loadImage(this, iv, -1, url,
					new ImageLoader.OnImageLoadListener() {
						
						@Override
						public void onImageLoad(ImageView imageView, String url,
								Integer errorResId, Drawable drawable) {
							if(drawable instanceof BitmapDrawable) {
								// The bitmap is saved to the file cache before the tag check, so
								// it is cached even when this view no longer wants it.
								mFileCache.saveBitmap(((BitmapDrawable) drawable).getBitmap(), url);
							}
							// The view's tag is compared with the loaded URL, so a view re-bound
							// to another URL is not overwritten by a late result. Views without a
							// tag always take the result.
							String urlTagObj = (String) imageView.getTag();
							if(!TextUtils.isEmpty(urlTagObj)){
								if(urlTagObj.equals(url)){
									imageView.setImageDrawable(drawable);
								}
							}else{
								imageView.setImageDrawable(drawable);
							}
						}
						
						@Override
						public void onError(ImageView imageView, String url,
								Integer errorResId) {
							// Errors follow the same tag rule and show the placeholder resource.
							String urlTagObj = (String) imageView.getTag();
							if(!TextUtils.isEmpty(urlTagObj)){
								if(urlTagObj.equals(url)){
									imageView.setImageResource(defaultResId);
								}
							}else{
								imageView.setImageResource(defaultResId);
							}
						}
					});
			} else {
				// Offline with no cached file, the placeholder is shown.
				iv.setImageResource(defaultResId);
			}
		} else {
			iv.setImageResource(defaultResId);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Destroys the loader before the activity finishes tearing down.
		mImageLoader.destroy();
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		UMengUtil.onResume(this);
	}
	
	@Override
	protected void onPause() {
		UMengUtil.onPause(this);
		super.onPause();
		Log.i(TAG, "onPause");
	}
	
	protected boolean isLandScape(){
		return this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Does nothing here. Subclasses may override it to react when a permission is refused.
	 */
	public void onPermissionRefuse(String permission){
		
	}
}

/*
 * Loads images for ImageViews, each on its own thread, keeps results in a URL-keyed cache of soft
 * references, and delivers results on the main thread through OnImageLoadListener. lock() makes
 * new requests wait on the lock monitor until unlock() wakes them. Because lock() also clears
 * firstLoad, requests after it load only when their mt lies in the inclusive range set by
 * setLoadLimit, until restore() is called.
 */
package com.garralia.txtw.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.melsarel.base.utils.BitmapUtils;
import com.melsarel.base.utils.image.ImageDownloadFromHttp;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 下载图片
 * 
 *
 */
public class ImageLoader {
	
	private boolean mAllowLoad = true;			//允许加载
	private boolean firstLoad = true;			//第一次加载
	/**
	 * Inclusive bounds on mt, checked once firstLoad is false.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	
	private Object lock = new Object();
	/**
	 * Posts listener callbacks to the main thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	
	public interface OnImageLoadListener {  
        public void onImageLoad(ImageView imageView, String imageUrl, Integer mt, Drawable bitmap);  
        public void onError(ImageView imageView, String imageUrl, Integer mt); 
        
    }

	/**
	 * A range whose start is greater than its stop is ignored, so (5, 3) keeps the previous
	 * limits.
	 */
	public void setLoadLimit(int startLoadLimit, int stopLoadLimit){
		if(startLoadLimit > stopLoadLimit)
			return;
		this.mStartLoadLimit =  startLoadLimit;
		this.mStopLoadLimit =  stopLoadLimit;
	}
	
	public void restore() {
		this.mAllowLoad = true;
        this.firstLoad = true;
	}
	
	public void lock() {
		this.mAllowLoad = false;
        this.firstLoad = false;
	}
	
	/**
	 * Wakes waiting requests but leaves firstLoad false, so they still go through the mt range
	 * check.
	 */
	public void unlock() {
		this.mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	/**
	 * Empties the cache only; threads already loading still deliver their results.
	 */
	public void destroy() {
		synchronized (imageCache) {
			imageCache.clear();
		}
	}
	
	public void loadImage(final Context context,final ImageView imageView, final Integer mt, final String mImageUrl, final OnImageLoadListener mListener) {
		new Thread(new Runnable() {
			public void run() {
				synchronized (lock) {
					// The loop re-checks the flag after each wakeup; an interrupt is printed and
					// the wait resumes.
					while(!mAllowLoad){
						try {
							lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// With limits 10 to 20 after lock(), mt 15 loads while mt 21 is dropped with no
				// callback.
				if(mAllowLoad && firstLoad){
					loadImage(context,mImageUrl, imageView, mt, mListener);
				}
				
				else if(mAllowLoad && (mt<=mStopLoadLimit && mt>=mStartLoadLimit)){
					loadImage(context,mImageUrl, imageView, mt, mListener);
				}
			}
		}).start();
	}
	
	/**
	 * A cache hit posts the cached Drawable. If the soft reference has been cleared, the image is
	 * downloaded again.
	 */
	private void loadImage(final Context context,final String mImageUrl, final ImageView imageView, final Integer mt, final OnImageLoadListener mListener) {
		
		SoftReference<Drawable> softReference;
		synchronized (imageCache) {
			softReference = imageCache.get(mImageUrl);
		}
		if(softReference != null){
			final Drawable d = softReference.get(); 
			if (d != null) {
				// The callback is skipped if loading was disabled by the time it runs on the main
				// thread.
				handler.post(new Runnable() {
					public void run() {
						if(mAllowLoad)
							mListener.onImageLoad(imageView, mImageUrl, mt , d);
					}
				});
				
				return;
			}
		}
		
	    try {
	    	// A null result is not cached but is still passed to onImageLoad.
	    	final Drawable d = loadImageFromUrl(context,mImageUrl);
	    	if (d != null) {
				synchronized (imageCache) {
					imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
				}
			}
	    	handler.post(new Runnable() {
				public void run() {
					if(mAllowLoad)
						mListener.onImageLoad(imageView, mImageUrl, mt , d);
				}
			});
		} catch (IOException e) {
			// onError is posted regardless of mAllowLoad.
			handler.post(new Runnable() {
				public void run() {
					mListener.onError(imageView, mImageUrl, mt );
				}
			});
			e.printStackTrace();
		}


	}
	

    /**
     * Downloads a Bitmap through ImageDownloadFromHttp and converts it to a Drawable.
     */
    public static Drawable loadImageFromUrl(Context context,String imageUrl) throws IOException {  
        return BitmapUtils.getBitmapToDrawable(context,new ImageDownloadFromHttp(context).downloadBitmap(imageUrl));  
    }  

}

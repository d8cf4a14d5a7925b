/*
 * Loads images into ImageViews: a memory-cache hit is returned at once, and a miss is fetched on
 * ImageThreadPoolManager through ImageUtil and delivered to an OnImageLoadListener on the thread
 * that called loadDrawable. A static handler empties ImageMemoryCache every 30 seconds and reposts
 * itself each time; the static initializer posts the first message when the class loads. pause and
 * resume toggle a per-instance flag that stops new background loads but still lets cached images
 * through.
 */
package com.melsarel.base.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.melsarel.base.utils.BitmapUtils;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.StringUtil;

import java.io.Serializable;

/**
 * 异步加载图片     */
public class AsyncImageLoader implements Serializable {
 
	protected Context mContext;
	protected static ImageMemoryCache imageMemoryCache;
	//加载图片tag标识
	private static final String TAG = "AsyncImageLoader";
	//指示图片加载状态,fling滑动的时候暂停加载
	public final static int SCROLL_STATE_FLING = 0;
	//指示图片加载状态,滑动停止的时候开始加载
	public final static int SCROLL_STATE_IDLE = 1;
	//指示图片加载状态,滑动滚动的时候暂停加载
	public final static int SCROLL_STATE_TOUCH_SCROLL = 2;
	//指示图片加载状态,滑动滚动的时候暂停加载，确认滚动停止调用
	public final static int SCROLL_STATE_ACTION_MOVE = 3;
	public final static int SCROLL_STATE_ACTION_STOP = 4;
	
	//每30秒清除一下内存缓存
	private static final int CLEAR_CACHE_INTERVAL = 30 * 1000 ;
	private static final int CLEAR_CACHE = 0 ;
	/**
	 * A Handler built without a Looper binds to the current thread's Looper, so this class must
	 * first be loaded on a thread that has one, normally the main thread.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ImageMemoryCache.clearCache();
			this.sendEmptyMessageDelayed(CLEAR_CACHE, CLEAR_CACHE_INTERVAL);
			Log.d(TAG, "三十秒清除内存缓存") ;
		};
	} ;
	
	static {
		// 第一次延迟发消息给handler, 后面就handler 自己发消息
		handler.sendEmptyMessageDelayed(CLEAR_CACHE, CLEAR_CACHE_INTERVAL);
	}
	
	/**
	 * 构造方法,实例化图片选择参数
	 * @params context 上下文对象
	 */
	public AsyncImageLoader(Context context ){
		this.mContext = context.getApplicationContext() ;
		// The cache field is static, so each new loader replaces it for every existing instance.
		imageMemoryCache = new ImageMemoryCache(context);
	}
	
	/**
	 * 加载图片
	 * @param imageView 图片对应控件
	 * @param imageUrl  图片的请求地址
	 */
	public Drawable loadDrawable(final ImageView imageView, 
    		final String imageUrl) {
       
       return loadDrawable(imageView, imageUrl, new SimpleOnImageLoadListener() , null);
    }
	/**
	 * 加载图片
	 * @param imageView 图片对应控件
	 * @param imageUrl  图片的请求地址
	 */
	public Drawable loadDrawable(final ImageView imageView,
			final String imageUrl, final ImageSize imageSize) {
 
    	return loadDrawable(imageView, imageUrl,  new SimpleOnImageLoadListener(), imageSize );
    }
	
	/**
	 * 加载图片，缓存中没有时在线程池中下载，完成后回调 listener
	 * @param imageView 图片对应控件
	 * @param imageUrl  图片的请求地址
	 * @param listener  加载完成的回调
	 * @return 缓存中的图片，没有缓存时返回 null
	 */
	public Drawable loadDrawable(final ImageView imageView,
			final String imageUrl, final OnImageLoadListener listener, 
			final ImageSize imageSize) {
		
		Drawable drawable = null ;
		
		if (StringUtil.isEmpty(imageUrl) ) {
		    // 无效的图片路径
			return drawable ;
		}
		
		// Key format matches ImageUtil's, e.g. "img.png" with a 100x80 size becomes
		// "img.png#100x80".
		final Bitmap bitmapCache = imageMemoryCache.getBitmapFromCache(null == imageSize ? imageUrl
				: imageUrl + "#" + imageSize.width + "x" + imageSize.height);
		if (bitmapCache == null) {
			// While paused, a cache miss returns null and schedules no download, so that view gets
			// no later callback.
			if (onPause) {
				return null;
			}
			// Created on the calling thread so the result is posted back to it; the caller must
			// have a Looper.
			final Handler handler = new Handler();
			ImageThreadPoolManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ImageSize finalImageSize = imageSize ;
					// With no size given, a laid-out view's own width and height are used; before
					// layout (0x0) the image is fetched unscaled.
					if (imageSize == null) {
					    int w = imageView.getWidth();
					    int h = imageView.getHeight();
					    if (w > 0 && h > 0) {
					        finalImageSize = new ImageSize(w, h);
					    }
					}
					final Bitmap bitmap = ImageUtil.getInstant(mContext)
							.getBitmap(imageUrl, finalImageSize);				
					
					// A failed load ends here silently; onError is not invoked on this path.
					if (bitmap != null) {
						// 在view 中设置图片
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onImageLoad(imageView, imageUrl, BitmapUtils.getBitmapToDrawable(mContext, bitmap));
							}
						});
					}
				};
			});
			// The image arrives later through the listener, so callers must handle a null return
			// on a miss.
			return null;
		} else {
			drawable = BitmapUtils.getBitmapToDrawable(mContext, bitmapCache);
			return drawable;
		}
	}
 
	/***
	 * 暂停异步加载线程
	 *
	 */
	public void pause(){
		onPause = true ;
	}
        
    /***
     * 重新开启异步加载线程
     *
     */
    public void resume(){
    	
    	onPause = false ;
    	
    }
    
    protected boolean onPause ;
 
    public interface OnImageLoadListener {
 
        void onImageLoad(ImageView imageView, String imageUrl, Drawable bitmap);
 
        void onError(ImageView imageView, String imageUrl);
 
    }
    
}

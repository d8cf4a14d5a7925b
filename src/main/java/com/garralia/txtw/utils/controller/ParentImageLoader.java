/*
 * Loads remote images as Drawables on a thread pool and caches them by URL in soft references,
 * which the garbage collector may clear under memory pressure. loadDrawable returns a cached
 * drawable immediately, or returns null and queues a download. The download's outcome reaches the
 * ImageCallback through a Handler created on the calling thread. One lazily created instance owns
 * the executor and cache. recycle nulls the cache and shuts the pool down, so that instance cannot
 * serve further loads.
 */
package com.garralia.txtw.utils.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garralia.txtw.utils.NetImageUtil;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ParentImageLoader {
	private static final String TAG = "ParentImageLoader";
	private static ParentImageLoader instance;
	//解析图片的时候 默认的最大尺寸
	private static int MAX_SIZE_OF_DECODEWEB = 50;
	// 软引用处理，内存不够时 被回收
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private BlockingQueue<Runnable> queue;
	private ThreadPoolExecutor executor;
	private ParentImageLoader(){
		// With an unbounded LinkedBlockingQueue the pool never grows past its 5 core threads. The
		// Integer.MAX_VALUE maximum and 300-second keep-alive therefore have no effect, and extra
		// tasks wait in the queue.
		queue = new LinkedBlockingQueue<Runnable>();  
    	executor = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 300, TimeUnit.SECONDS, queue);  
	}
	/**
	 * Creates the instance lazily on the first call, without locking.
	 */
	public static ParentImageLoader getInstance(){
		if(instance == null){
			instance = new ParentImageLoader();
		}
		return instance;
	}
	/**
	 * 终止线程池
	 */
	private void shutdownAndAwaitTermination() {
		// purge drops cancelled tasks from the queue. shutdown lets tasks already queued or
		// running finish, refuses new ones, and returns without waiting.
		executor.purge();
		executor.shutdown();
	}
	
	public void 	recycle(){
		if(imageCache != null){
			imageCache.clear();
		}
		imageCache = null;
		shutdownAndAwaitTermination();
	}
	
	public static void setMAX_SIZE_OF_DECODEWEB(int mAX_SIZE_OF_DECODEWEB) {
		MAX_SIZE_OF_DECODEWEB = mAX_SIZE_OF_DECODEWEB;
	}
	public Drawable loadDrawable(final String imageUrl, final int position,
			final ImageCallback callback) {
		// A soft reference whose drawable has been cleared falls through to a fresh download, just
		// as a missing entry does.
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null) {
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		// The Handler is bound to the calling thread's Looper, so callbacks run on that thread.
		// Message 0 carries the drawable with its URL in the data bundle. Message 1 carries the
		// failed URL as obj.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					callback.onImageLoaded((Drawable) msg.obj, msg.getData()
							.getString("url"), position);
					break;
				case 1:
					callback.onImageError((String) msg.obj, position);
					break;
				}
			}
		};
		executor.execute(new Runnable() {

			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				if(drawable == null){
					handler.sendMessage(handler.obtainMessage(1, imageUrl));
				}else{
					// Reads the field into a local and null-checks it, so a download that finishes
					// after recycle skips caching instead of failing.
					Map<String, SoftReference<Drawable>> cache = imageCache;
					if (cache != null) {
						cache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					// 发送成功消息
					Message msg = handler.obtainMessage(0, drawable);
					msg.getData().putString("url", imageUrl);
					handler.sendMessage(msg);
				}
			}
		});
		return null;
	}

	protected Drawable loadImageFromUrl(String imageUrl) {
		Drawable imgDraw = null;
		if (imageUrl != null) {
			try {
				// Decodes with the static MAX_SIZE_OF_DECODEWEB bound, so setMAX_SIZE_OF_DECODEWEB
				// affects every later load. Any exception is logged and yields null, which the
				// caller reports through onImageError.
				Bitmap bit = NetImageUtil.getBitmapFromUrl(imageUrl, MAX_SIZE_OF_DECODEWEB);
				if (bit != null) {
					imgDraw = new BitmapDrawable(bit);
				}
			} catch (MalformedURLException e) {
				Log.e(TAG, "loadImageFromUrl-------------MalformedURLException异常");
			} catch (IOException e) {
				Log.e(TAG, "loadImageFromUrl-------------IO异常");
			} catch (Exception e) {
				Log.e(TAG, "loadImageFromUrl-------------未知异常");
			}
		}
		return imgDraw;
		
	}

	public interface ImageCallback {
		public void onImageLoaded(Drawable imageDrawable, String imageUrl,
				int position);
		public void onImageError(String imageUrl, int position);
	}

	public void clear() {

	}
}

/*
 * Base for controllers: holds the context, a list of started background tasks, an image loader and
 * an image file cache. runBackgroundTask hands each task the shared list, and destory cancels
 * every task in it and tears down the loader, also on finalization. The two loadImage methods
 * first handle an empty or non-image URL, then load over the network only when it is available,
 * saving each bitmap result to the file cache.
 */
package com.garralia.txtw.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garralia.txtw.interfaces.IImageLoader;
import com.garralia.txtw.util.ImageFileCache;
import com.garralia.txtw.util.ImageLoader;
import com.garralia.txtw.util.UrlUtil;
import com.garralia.txtw.util.thread.Executable;
import com.melsarel.base.utils.NetWorkUtil;

import java.util.ArrayList;

public class BaseController implements IImageLoader {
	protected Context mContext;
	private ArrayList<Executable> mTasks = new ArrayList<Executable>();
	private ImageLoader mImageLoader = new ImageLoader();
	private ImageFileCache mFileCache = new ImageFileCache();

	public BaseController(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * The task is given mTasks so that destory can later cancel it.
	 */
	public void runBackgroundTask(Executable task) {
		task.start(mTasks);
	}

	/**
	 * 释放所有的资源
	 */
	public void destory() {
		mImageLoader.destroy();
		for (Executable task : mTasks) {
			task.cancel();
		}
		mTasks.clear();
	}

	@Override
	protected void finalize() throws Throwable {
		// Errors from destory are swallowed so that super.finalize always runs.
		try {
			destory();
		} catch (Exception e) {
		}
		super.finalize();
	}

	@Override
	public void loadImage(Context context, final ImageView imageView, String url, final int defaultImageResource) {
		// Empty or non-image URLs show the default image without touching the cache or the
		// network.
		if (TextUtils.isEmpty(url) || !UrlUtil.isImage(url)) {
			imageView.setImageResource(defaultImageResource);
			return;
		}
		// The file cache is checked first; without a cached bitmap and without a network, the
		// default image is shown.
		Bitmap bitmap = mFileCache.getImage(url, null);
		if (null != bitmap) {
			imageView.setImageBitmap(bitmap);
		} else if (NetWorkUtil.isNetworkAvailable(context)) {
			mImageLoader.loadImage(context, imageView, -1, url, new ImageLoader.OnImageLoadListener() {

				@Override
				public void onImageLoad(ImageView imageView, String url, Integer requestId, Drawable drawable) {
					if (drawable instanceof BitmapDrawable) {
						mFileCache.saveBitmap(((BitmapDrawable) drawable).getBitmap(), url);
					}
					// A non-empty tag naming a different URL means the view now waits for another
					// image, so this result is dropped; an empty tag accepts any result.
					String imgFlagUrl = (String) imageView.getTag();
					if (TextUtils.isEmpty(imgFlagUrl)) {//如果标记路径为空　则直接显示
						imageView.setImageDrawable(drawable);
					} else {
						if (imgFlagUrl.equals(url)) {
							imageView.setImageDrawable(drawable);
						}
					}
				}

				@Override
				public void onError(ImageView imageView, String url, Integer requestId) {
					String imgFlagUrl = (String) imageView.getTag();
					if (TextUtils.isEmpty(imgFlagUrl)) {//如果标记路径为空　则直接显示
						imageView.setImageResource(defaultImageResource);
					} else {
						if (imgFlagUrl.equals(url)) {
							imageView.setImageResource(defaultImageResource);
						}
					}
				}
			});
		} else {
			imageView.setImageResource(defaultImageResource);
		}
	}

	@Override
	public void loadImage(Context context, String url, final ImageLoader.OnImageLoadListener listener) {
		// Unlike the view variant, an empty or non-image URL returns without calling the listener
		// at all.
		if (TextUtils.isEmpty(url) || !UrlUtil.isImage(url)) {
			return;
		}
		if (NetWorkUtil.isNetworkAvailable(context)) {
			mImageLoader.loadImage(context, null, -1, url, new ImageLoader.OnImageLoadListener() {

				@Override
				public void onImageLoad(ImageView imageView, String url, Integer requestId, Drawable drawable) {
					if (drawable instanceof BitmapDrawable) {
						mFileCache.saveBitmap(((BitmapDrawable) drawable).getBitmap(), url);
					}

					if (null != listener) {
						listener.onImageLoad(imageView, url, requestId, drawable);
					}
					// The drawable's callback is cleared after the listener has used it.
					drawable.setCallback(null);
				}

				@Override
				public void onError(ImageView imageView, String url, Integer requestId) {
					if (null != listener) {
						listener.onError(imageView, url, requestId);
					}
				}
			});
		} else {
			// Without a network the listener gets onError with a null view and request id -1.
			if (null != listener) {
				listener.onError(null, url, -1);
			}
			return;
		}
	}

	/**
	 * 通过同步的方式从文件中加载数据，该方法由于支持同步加载，不要在ui线程中使用
	 */
	public Bitmap getImageFromCacheFile(String url) {
		return mFileCache.getImage(url, null);
	}

	/**
	 * 将一个Drawble的图片转化为Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Non-opaque drawables get an ARGB_8888 bitmap and opaque ones RGB_565; the intrinsic
		// width and height must be positive, or createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}

package com.melsarel.base.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** bitmaps by URL in memory, at most an eighth of the heap, shared by all instances */
public class ImageMemoryCache {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public ImageMemoryCache(Context context) {
	}

	public Bitmap getBitmapFromCache(String url) {
		return cache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	public static void clearCache() {
		cache.evictAll();
	}
}

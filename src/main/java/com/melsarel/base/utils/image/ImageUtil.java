/*
 * Singleton that resolves an image URL to a bitmap through three tiers in order: the memory cache
 * keyed by URL and size, the file cache, then an HTTP download, filling the earlier tiers on the
 * way back. It also offers static helpers for MediaStore thumbnails, subsampled decoding from a
 * file, and JPEG encoding to bytes or to external storage.
 */
package com.melsarel.base.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import com.melsarel.base.utils.BitmapUtils;
import com.melsarel.base.utils.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * 图片类
 */
public class ImageUtil {
	private static final String TAG = ImageUtil.class.getSimpleName();

	private static ImageUtil imageUtil;

	private ImageMemoryCache imageMemoryCache;
	private ImageFileCache imageFileCache;

	private Context mContext;

	private ImageUtil(Context context) {
		imageMemoryCache = new ImageMemoryCache(context);
		imageFileCache = new ImageFileCache();
		mContext = context;
	}

	/**
	 * Synchronized lazy singleton: the context from the first call is kept, and later contexts
	 * are ignored.
	 */
	public static synchronized ImageUtil getInstant(Context context) {
		if (imageUtil == null) {
			imageUtil = new ImageUtil(context);
		}
		return imageUtil;
	}

	/**
	 * 根据url获取图片
	 * 
	 * @param url
	 *            图片地址
	 * @param imageSize
	 *            缩放尺寸
	 * */
	public Bitmap getBitmap(String url, ImageSize imageSize) {
		// Defaults the save-to-flash flag to true.
		return getImageBitmap(url, imageSize, true);
	}

	/**
	 * 根据url获取图片
	 * 
	 * @param url
	 *            图片地址
	 * @param imageSize
	 *            缩放尺寸
	 * @param isLoadSaveFlash
	 *            读到的图片要保存在 flash
	 * */
	public Bitmap getBitmap(String url, ImageSize imageSize, boolean isLoadSaveFlash) {
		return getImageBitmap(url, imageSize, isLoadSaveFlash);
	}

	/**
	 * Looks up a micro-size thumbnail for a media id, first as an image and then as a video; null
	 * when neither exists.
	 */
	public static Bitmap getThumbnailBimtap(Context context, long id) {
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
		if (bitmap == null) {
			// 没有图片缩略图时，尝试获取视频缩略图
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
					MediaStore.Video.Thumbnails.MICRO_KIND, null);
		}
		return bitmap;
	}

	/**
	 * 根据url获取图片信息
	 * 
	 * @param url
	 *            图片地址
	 * @param imageSize
	 *            缩放尺寸
	 * @param isLoadSaveFlash
	 *            读到的图片要保存在 flash
	 * @return Bitmap
	 */
	private Bitmap getImageBitmap(String url, ImageSize imageSize, boolean isLoadSaveFlash) {
		Bitmap bitmap = null;
		// 从缓存中获取图片
		String cacheKey = null == imageSize ? url : url + "#" + imageSize.width + "x" + imageSize.height;
		bitmap = imageMemoryCache.getBitmapFromCache(cacheKey);
		if (bitmap != null) {
			Log.i(TAG, "从缓存中获取图片信息");
			return bitmap;
		}

		// 文件缓存中获取
		bitmap = imageFileCache.getImage(url, imageSize);
		if (null != bitmap) {
			Log.i(TAG, "从本地获取图片信息");
			imageMemoryCache.addBitmapToCache(cacheKey, bitmap);
			return bitmap;
		}

		// 从网络获取
		bitmap = new ImageDownloadFromHttp(mContext).downloadBitmap(url, isLoadSaveFlash);

		if (null != bitmap) {
			Log.i(TAG, "从网络获取图片信息");
			// The full-size download is saved before scaling, so later requests at other sizes
			// scale from the original.
			imageFileCache.saveBitmap(bitmap, url);
			if (null != imageSize) {
				bitmap = BitmapUtils.zoomBitmap(bitmap, imageSize.width, imageSize.height);
			}
			// The memory cache is keyed by URL and requested size.
			imageMemoryCache.addBitmapToCache(cacheKey, bitmap);
			return bitmap;
		}

		Log.i(TAG, "图片信息获取错误" + url);
		return null;
	}

	/**
	 * 不经过内存缓存获取bitmap，本地没有时先下载到本地再读取
	 * 
	 * @param appContext
	 * @param itemId
	 * @param folder
	 * @param imageSize
	 * @param isReload
	 * @return
	 */
	public Bitmap getImageBitmapWithoutCache(Context appContext, String itemId, String folder, ImageSize imageSize,
			boolean isReload) {
		Bitmap bitmap = null;
		// 文件缓存中获取
		bitmap = imageFileCache.getImage(appContext, itemId, folder, imageSize);
		if (null != bitmap) {
			Log.i(TAG, "从本地获取图片信息");
			return bitmap;
		}
		// Downloads into the file cache, then reads back from it; null if the download left
		// nothing readable.
		imageFileCache.downloadBitmapByStream(appContext, itemId, folder);
		bitmap = imageFileCache.getImage(appContext, itemId, folder, imageSize);
		if (null != bitmap) {
			Log.i(TAG, "从网络下载图片，再从本地取出");
			if (null != imageSize) {
				bitmap = BitmapUtils.zoomBitmap(bitmap, imageSize.width, imageSize.height);
			}
			return bitmap;
		}

		Log.i(TAG, "图片信息获取错误" + itemId);
		return null;
	}

	public static Bitmap compressImageFromFile(String srcPath) {

		BitmapFactory.Options newOpts = new BitmapFactory.Options();

		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了

		newOpts.inJustDecodeBounds = true;

		// With inJustDecodeBounds set this decode returns no bitmap and only fills outWidth and
		// outHeight.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;

		int w = newOpts.outWidth;

		int h = newOpts.outHeight;

		float hh = 800f;// 这里设置高度为800f

		float ww = 480f;// 这里设置宽度为480f

		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可

		int be = 1;// be=1表示不缩放

		// Example: 1920x1080 gives 1920/480 = 4, so it decodes at 480x270. Square images are
		// scaled by width.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放

			be = (int) (newOpts.outWidth / ww);

		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放

			// Example: 600x1600 is taller, 1600/800 = 2, so it decodes at 300x800.
			be = (int) (newOpts.outHeight / hh);

		}

		if (be <= 0)
			be = 1;

		// The decoder rounds non-power-of-two values down, e.g. 1500/480 = 3 is applied as 2.
		newOpts.inSampleSize = be;// 设置缩放比例

		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// These two flags are ignored by the platform from Android 5.0 on.
		newOpts.inPurgeable = true;
		
		newOpts.inInputShareable = true;

		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		return bitmap;

	}
	
	/**
	 * Encodes as JPEG at quality 60; any exception, including a null bitmap, yields null.
	 */
	public static byte[] bitmapToByte(Bitmap bitmap) {
		byte[] data = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			data = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static boolean saveBitmapToSD(Bitmap bitmap, String path) 
	{
		if(bitmap == null || path == null)
		{
			return false;
		}
		
		// The path is relative to the external storage root, and an existing file there is deleted
		// first.
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + path);
		if (file.exists()) {
			file.delete();
		}
		
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(
					Environment.getExternalStorageDirectory() + File.separator
							+ path));
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			// The result of compress is returned, and a close failure reports false.
			bos.close();
			bos = null;
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Only reached with an open stream when an exception occurred before bos was cleared.
			if(bos != null)
			{
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}

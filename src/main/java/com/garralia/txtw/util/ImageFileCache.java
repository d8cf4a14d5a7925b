/*
 * Keeps a disk cache of images, with each file named by a numeric hash of its URL. saveBitmap and
 * getImage(url, size) use an "ImgCach" folder under primary external storage and store names
 * without a suffix. downloadBitmapByStream and getImage(ctx, ...) use a folder under
 * DownloadFileUtil.getAvailableDir plus subDir and store names ending in ".jpg". Creating an
 * instance trims the first folder, deleting the oldest files by modification time. A successful
 * read through getImage(url, size) refreshes that time, so files read often survive trimming
 * longer.
 */
package com.garralia.txtw.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.download.DownloadFileUtil;
import com.melsarel.base.utils.image.ImageSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageFileCache {
	private final static String SUFFIX = ".jpg";
	/** 文件缓存目录 */
	private static final String CACHDIR = "ImgCach";
	private static final int MB = 1024 * 1024;
	/** 缓存文件占用SD卡存储空间，单位MB */
	private static final int CACHE_SIZE = 10;
	/** 计算sdcard上的剩余空间阈值 ,单位MB */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

	/**
	 * Trims the cache through removeCache and ignores its result.
	 */
	public ImageFileCache() {
		// 清理文件缓存
		removeCache(getDirectory());
	}

	public Bitmap getImage(final String url, final ImageSize imagesize) {
		final String path = getDirectory();
		// The name carries no suffix, so it matches the files that saveBitmap writes.
		final File file = new File(path, convertUrlToFileName(url, ""));
		if (file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (imagesize != null) {
				// A bounds-only decode fills outHeight and outWidth without allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), opts);
				// The sample size is the larger of the two ratios and is set only when one ratio
				// exceeds 1. For example, a 1200-high, 800-wide file with a 300 by 400 target
				// gives 4 and 2, so inSampleSize is 4.
				int height = (int) Math.ceil(opts.outHeight / imagesize.height);
				int width = (int) Math.ceil(opts.outWidth / imagesize.width);
				if (height > 1 || width > 1) {
					if (height > width) {
						opts.inSampleSize = height;
					} else {
						opts.inSampleSize = width;
					}
				}
			}

			opts.inJustDecodeBounds = false;
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), opts);

			if (bmp != null) {
				updateFileTime(file.getPath());
				return bmp;
			} else {
				// A file that fails to decode is deleted, so the next lookup misses instead of
				// failing again.
				file.delete();
			}
		}
		return null;
	}
	
	/**
	 * 根据Url获取Bitmap
	 * @param ctx
	 * @param url
	 * @param subDir
	 * @param imagesize
	 * @return
	 */
	public Bitmap getImage(final Context ctx, final String url, final String subDir, final ImageSize imagesize) {
		final String path = getImgPath(ctx, subDir, 0);
		// Must produce the same folder and ".jpg" name as downloadBitmapByStream for downloaded
		// files to be found.
		final File file = new File(path, convertUrlToFileName(url, SUFFIX));
		if(file != null && file.exists()){
			try {
				// Tries the purgeable decode first and falls back to a plain decode when it
				// returns null; an OutOfMemoryError from either ends in null.
				Bitmap bmp = getBitmapInTempStorage(file);
		        if(bmp == null) {
		        	BitmapFactory.Options options = new BitmapFactory.Options();  
		          options.inJustDecodeBounds = false; 
		          bmp = BitmapFactory.decodeFile(file.getPath(), options);
		        }
		        return bmp;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Decodes straight from the file descriptor and returns null on any exception; the stream is
	 * closed in every case.
	 */
	public Bitmap getBitmapInTempStorage(File f){  
		  
        Bitmap tempBM = null;  
        BitmapFactory.Options bfOptions=new BitmapFactory.Options();  
        bfOptions.inDither = false;  
        bfOptions.inPurgeable = true;  
        // Uses a 64 * 1024 * 8 = 524288 byte scratch buffer for decoding.
        bfOptions.inTempStorage = new byte[64 * 1024 * 8];  
        bfOptions.inInputShareable = true;  
        FileInputStream tempInStream = null;  
          
        try {  
            tempInStream = new FileInputStream(f);  
            if(tempInStream != null)  
                tempBM=BitmapFactory.decodeFileDescriptor(tempInStream.getFD(),null, bfOptions);  
        } catch (Exception e) {
            e.printStackTrace();  
        } finally {
            if (tempInStream != null) {
                try {
                    tempInStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return tempBM;  
    }
	
	/**
	 * Function：小文件存储位置
	 * @param ctx
	 * @param subDir
	 * @param limitMB 需要的空间
	 * @return
	 */
	public String getImgPath(final Context ctx, final String subDir, long limitMB){
		File tempFile = DownloadFileUtil.getAvailableDir(ctx, limitMB);
		if (tempFile == null) {
			return "";
		}
		// An empty subDir falls back to the "ImgCach" folder name.
		String noSDAvailableDirectory = StringUtil.isEmpty(subDir) ? CACHDIR : subDir;
		String weiXinUserDir = tempFile.getPath() + File.separator + noSDAvailableDirectory;
		return weiXinUserDir;
	}
	
	/**
	 * 保存bitmap图片
	 * 
	 * @param bm
	 * @param url
	 */
	public void saveBitmap(final Bitmap bm, final String url) {
		if (bm == null) {
			return;
		}

		// Free space is counted in whole megabytes, so saving is skipped when the primary storage
		// has less than 10 MB free.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSdCard()) {
			return;
		}

		String filename = convertUrlToFileName(url, "");
		String path = getDirectory();
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(path, filename);
		OutputStream outStream = null;
		try {
			try {
				file.createNewFile();
				outStream = new FileOutputStream(file);
				// The bitmap is encoded as PNG, and PNG encoding ignores the quality argument.
				bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true when the folder is empty or missing, false when storage is not mounted, and
	 * otherwise whether more than 10 MB stays free after trimming.
	 */
	private boolean removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		// 没有缓存文件
		if (files == null || files.length == 0) {
			return true;
		}

		// 检测SDcard的状态
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}

		// 当前文件夹下文件总大小
		long dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}

		// 缓存文件大小超过设置大小或sd卡上剩余空间，清除缓存
		if (dirSize > CACHE_SIZE * MB
				|| FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSdCard()) {
			// 清除部分文件，为总数的40%
			int removeFactor = (int) ((0.4 * files.length) + 1);

			// 排序根据修改时间
			Arrays.sort(files, new FileLastModifSort());

			// The files are sorted oldest first, so the least recently touched ones go.
			for (int i = 0; i < removeFactor; i++) {
				files[i].delete();
			}

		}

		if (freeSpaceOnSdCard() > FREE_SD_SPACE_NEEDED_TO_CACHE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 修改文件的最后修改时间
	 * 
	 * @param path
	 */
	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 计算sdcard上的剩余空间
	 * 
	 * @return
	 */
	private int freeSpaceOnSdCard() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Truncates to whole megabytes. For example, 2560 free blocks of 4096 bytes give 10485760
		// bytes, which is 10 MB.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 将url转成文件名
	 * 
	 * @param url
	 * @return
	 */
	private String convertUrlToFileName(String url, String suffix) {
		// The name is a 64-bit polynomial hash of the URL's UTF-8 bytes, which are signed, so
		// bytes above 0x7F count as negative. The order counts: "ab" gives 97 * 31 + 98 = "3105",
		// "ba" gives "3135".
		byte[] key  = url.getBytes(Charset.forName("UTF-8"));
		// The sum wraps on overflow, so long URLs can give negative numbers and names beginning
		// with "-", and different URLs can share a name.
		long filename = 0;
		for(byte b: key){
			filename = filename * 31 + b;
		}
		return filename + suffix;

	}

	/**
	 * 获得缓存目录
	 * 
	 * @return
	 */
    public String getDirectory(){
        // When storage is not mounted, getSDPath returns an empty string and the path becomes
        // "/ImgCach".
        String dir = getSDPath() + "/" + CACHDIR;
        return dir;
    }
	
	
	/**
	 * 取SD卡路径
	 * 
	 * @return
	 */
	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		if (sdDir != null) {
			return sdDir.toString();
		} else {
			return "";
		}
	}

	public File downloadBitmapByStream(Context ctx, final String url, final String subDir) {
		File tempFile = DownloadFileUtil.getAvailableDir(ctx, CACHE_SIZE * MB);
		if (tempFile == null) {
			return null;
		}
		String noSDAvailableDirectory = StringUtil.isEmpty(subDir) ? CACHDIR : subDir;
		String weiXinUserDir = new File(tempFile, noSDAvailableDirectory).getPath();
		File weiXinFile = new File(weiXinUserDir);
		weiXinFile.mkdirs();
		String filename = convertUrlToFileName(url, SUFFIX);
		File file = new File(weiXinFile, filename);

		HttpClient client = new DefaultHttpClient();
		// These characters are percent-encoded because HttpGet parses its string as a
		// java.net.URI, which rejects them unescaped.
		String tempUrl = url.replaceAll("`", "%60");
		tempUrl = tempUrl.replaceAll("\\}", "%7D");
		tempUrl = tempUrl.replaceAll("\\{", "%7B");
		tempUrl = tempUrl.replaceAll("\\]", "%5D");
		tempUrl = tempUrl.replaceAll("\\[", "%5B");
		final HttpGet fileGet = new HttpGet(tempUrl);
		try {
			HttpResponse response = client.execute(fileGet);
			// The target file is created only after a 200 status and a positive content length; an
			// unknown length is reported as negative and also returns null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			final HttpEntity httpEntity = response.getEntity();
			final long length = httpEntity.getContentLength();
			if (length <= 0) {
				return null;
			}
			InputStream in = httpEntity.getContent();
			file.createNewFile();
			File newFile = FileUtil.write2SDFromInput(file, in, length);
			return newFile;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit, including the early null returns, so the client's connections
			// are always released.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 根据文件的最后修改时间进行排序
	 * */
	private class FileLastModifSort implements Comparator<File> {
		@Override
		public int compare(File arg0, File arg1) {
			// Sorts in ascending order of modification time, so the oldest files come first.
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}

	}
}

/*
 * Fetches one URL's bitmap on the shared thread pool as soon as it is constructed, and hands it to
 * an ImageCallback on the thread that created the object. A static list of URLs in flight keeps
 * two instances from downloading the same address together: a duplicate retries every 3 seconds
 * until the first one removes its URL. The callback receives null when the download fails.
 */
package com.melsarel.base.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

public class ImageAsyncTaskCallback {

	private String url ;
	private ImageCallback callback ;	
	private Context mContext ;	
	private static LinkedList<String> urls = new LinkedList<String>() ;
	
	Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1: {
				// Removed before the callback so waiting instances can start on their next retry.
				urls.remove(url) ;
				Bitmap bitmap = (Bitmap) msg.obj ;
				callback.callback(bitmap);
				break;
			}	
			case 2: {
				loadImageBitmap() ;
				break ;
			}
			}
		};
	} ;
	
	public interface ImageCallback {
		public void callback(Bitmap bitmap) ;
	}
	
	public ImageAsyncTaskCallback(Context context, String url, ImageCallback callback) {
		this.mContext = context ;
		this.url = url ;
		this.callback = callback ;
		loadImageBitmap() ;
	}
	
	
	
	private class ImageDownloadRunnable implements Runnable {
		@Override
		public void run() {
			
			Bitmap bitmap = ImageUtil.getInstant(mContext).getBitmap(url, null);
			
			Message message =  Message.obtain();			
			message.obj = bitmap ; 
			message.what = 1 ; 
			
			mHandler.sendMessage(message) ;
		}
	}
	
	private void loadImageBitmap() {
		
		if (urls.contains(url)) {
			// 同一地址正在下载，3秒后再试
			mHandler.sendEmptyMessageDelayed(2, 3000) ;			
		} else {
			urls.add(url) ;
			ImageThreadPoolManager.getInstance().execute(new ImageDownloadRunnable());
		}		
	}
	
}

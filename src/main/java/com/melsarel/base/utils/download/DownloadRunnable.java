/*
 * Downloads one entity's URL into a cache file on a worker thread and resumes from the length
 * already on disk using an HTTP Range request. run() checks connectivity, opens the connection and
 * checks the response. It then prepares the target file and a progress side file, and streams
 * chunks into them while updating the entity, the stored percentage and an optional byte listener.
 * Another thread ends the loop through setIsStop, and the volatile flags are read between chunks.
 * The Handler gets progress messages along the way and one outcome Message at the end.
 */
package com.melsarel.base.utils.download;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;

import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.NetWorkUtil;
import com.melsarel.base.utils.download.interfaces.UpdateDownloadBytesInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 下载线程
 */
public class DownloadRunnable implements Runnable{
	private static final String TAG = "DownloadRunnable";
	
	private Context mContext;
	/**
	 * Entity being downloaded; run() reads its URL and memory flag and writes the total length,
	 * status and percentage back into it, persisting them through
	 * DownloadFileUtil.updateDownloadState.
	 */
	private DownloadEntity downloadEntity;
	/**
	 * Receives every start, progress and outcome Message; run() posts to it from the download
	 * thread.
	 */
	private Handler handler;
	/**
	 * Optional listener told the size of each chunk after it is written; when null the callback is
	 * skipped.
	 */
	private UpdateDownloadBytesInterface updateDownloadBytes;
	
	//是否停止下载
	private volatile boolean isStop;
	//是否删除下载
	private volatile boolean isDelete;
	//已下载的文件大小
	private long readerFileLength;
	//下载文件的最新进度
	public int percentage = -1;
	//下载速度
	public long bytePerSecond = 0;
	
	/**
	 * Only stores references; all network and file work happens in run(), and the byte listener is
	 * attached separately with setUpdateDownloadBytes.
	 */
	public DownloadRunnable(Context mContext ,DownloadEntity downloadEntity , Handler handler){
		this.mContext = mContext;
		this.downloadEntity = downloadEntity;
		this.handler = handler;
	}

	@Override
	public void run(){
		// A single Message carries the final outcome; in the network branch it is sent from
		// finally, so every early return there still reports its code.
		Message downloadMsg = Message.obtain();
		// A task stopped before it starts returns without sending any message at all.
		if(isStop){
			return;
		}
		if(NetWorkUtil.isNetworkAvailable(mContext)){
			InputStream inputStream = null;
			RandomAccessFile randomAccessFile = null;
			RandomAccessFile progressRandomAccessFile = null;
			HttpURLConnection connection = null;
			try {
				//下载地址
				String downloadPath = downloadEntity.getUrl().replaceAll(" ", "%20");
				FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "下载线程开始运行"+downloadPath);
				readerFileLength = DownloadFileUtil.getDownloadFileLength(mContext,downloadEntity);
				// Resumes one byte before the stored length, so that byte is fetched and written
				// again; for example 1000 bytes on disk gives the header bytes=999-.
				readerFileLength = readerFileLength > 0? readerFileLength-1 : readerFileLength;
				URL url = new URL(downloadPath);
				connection = (HttpURLConnection) url.openConnection();
				// Asks for an uncompressed body so the content length and byte offsets match the
				// bytes written to the file.
				connection.setRequestProperty("Accept-Encoding", "identity");
				connection.setRequestProperty("RANGE", "bytes="+ readerFileLength +"-");
				connection.setReadTimeout(12000);
				connection.setConnectTimeout(12000);
				// On SDK levels above 21, the request carries any cookies the WebView
				// CookieManager holds for this URL.
				if (Build.VERSION.SDK_INT > 21) {
				    String cookie = CookieManager.getInstance().getCookie(downloadPath);
		            if (cookie != null) {
		                connection.setRequestProperty("Cookie", cookie);
		                FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "下载的任务带有cookie");
		            }
				}
				connection.connect();
				int connCode = connection.getResponseCode();
				if(connCode == HttpURLConnection.HTTP_OK || connCode == HttpURLConnection.HTTP_PARTIAL){
					if(connCode == HttpURLConnection.HTTP_OK){
						// A 200 means the server sent the whole body from the start, so writing
						// restarts at offset 0 instead of the resume offset.
						readerFileLength = 0;
					}
					long fileLength = connection.getContentLength();
					// getContentLength returns -1 when the length is unknown, and that case ends
					// the download with code 4.
					if(fileLength <= 0){
						downloadMsg.what = 4;
						downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 4);
						Log.d(TAG, downloadMsg.obj.toString());
						FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "网络文件大小错误!");
						return;
					}else {
						// A 206 body covers only the remaining bytes, so the offset is added back;
						// offset 999 plus a content length of 501 gives a total of 1500.
						fileLength += readerFileLength;
						downloadEntity.setWebFileLength(fileLength);
					}
					File file = null;
					// Tries to create the cache file up to three times and stops at the first
					// non-null result.
					for(int x=0 ;x < 3 ;x++){
						if(file == null){
							file = DownloadFileUtil.createFileCache(mContext,downloadEntity);
							FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "文件创建失败,重试:"+x);
						}
						if(file != null){
							break;
						}
					}
					File progressFile = DownloadFileUtil.getProgressFile(downloadEntity);
					// When no file could be created, the reported code depends on the entity's
					// memory flag: 6 when it is 1, otherwise 5.
					if(file == null){
						if(downloadEntity.getIsMemory() == 1){
							downloadMsg.what = 6;
							downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 6);
							Log.d(TAG, downloadMsg.obj.toString());
						}else{							
							downloadMsg.what = 5;
							downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 5);
							Log.d(TAG, downloadMsg.obj.toString());
							FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "文件创建失败!");
						}
						return;
					}else if(!file.exists()){
						downloadMsg.what = 3;
						downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 3);
						Log.d(TAG, downloadMsg.obj.toString());
						FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "SD卡不存在!");
						return;
					}
					// The status is set, announced and persisted before any bytes are streamed.
					downloadEntity.setStatus(14);
					FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "下载开始!"+fileLength);
					handler.sendEmptyMessage(14);
					DownloadFileUtil.updateDownloadState(mContext, downloadEntity);
					randomAccessFile = new RandomAccessFile(file, "rw");
					progressRandomAccessFile = new RandomAccessFile(progressFile, "rw");
					inputStream = connection.getInputStream();
					byte[] buffer = new byte[1024];
					int length = -1;
					//计算下载速度
					long curTime = System.currentTimeMillis();
					long startLength = readerFileLength;
					// Writing starts at the resume offset, so the overlapping byte from the Range
					// request lands on its old position.
					randomAccessFile.seek(readerFileLength);
					// isStop is checked before each read, so a stop takes effect after at most one
					// more 1024-byte chunk.
					while( !isStop && (length = inputStream.read(buffer)) != -1){
						randomAccessFile.write(buffer, 0, length);
						readerFileLength += length;
						//计算速度
						long diff = System.currentTimeMillis() - curTime;
						// The speed is bytes since this run started divided by elapsed
						// milliseconds, and it is only computed once a second has passed; before
						// that it stays 1.
						if(diff >= 1000){
							bytePerSecond = (readerFileLength - startLength) / diff;
						}else{
							bytePerSecond = 1;
						}
						if(updateDownloadBytes != null){
							updateDownloadBytes.updateBytes(length);
						}
						
						// The progress file always holds two longs at offset 0, bytes written and
						// the total length, rewritten after every chunk.
						progressRandomAccessFile.seek(0);
						progressRandomAccessFile.writeLong(readerFileLength);
						progressRandomAccessFile.writeLong(fileLength);
						int progress = DownloadFileUtil.calculateProgressPercentage(readerFileLength, fileLength);
						// A message goes out only when the whole percentage rises; percentage
						// starts at -1 so the first value, even 0, is reported.
						if(percentage < progress){
							downloadEntity.setPercentage(progress);							
							DownloadFileUtil.updateDownloadState(mContext, downloadEntity);
							Message progressMsg = Message.obtain();
							progressMsg.what = 15;
							percentage = progress;
							progressMsg.arg1 = progress;
							progressMsg.obj = bytePerSecond;
							if(!isStop){
								handler.sendMessage(progressMsg);
							}
						}
					}
					if(isStop){
						downloadMsg.what = 11;
						// The message code is 11 either way, but the tip text depends on whether
						// the stop was a delete (11) or a plain stop (13).
						downloadMsg.obj =  DownloadTaskUtil.getDownloadTip(mContext, isDelete? 11: 13);
						Log.d(TAG, downloadMsg.obj.toString());
						FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString());
						return;
					}
				}else {
					downloadMsg.what = 9;
					downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 9);
					Log.d(TAG, downloadMsg.obj.toString());
					FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString());
					return;
				}
				// After the stream ends, the on-disk length is compared with the expected total to
				// choose between the incomplete code 10 and the finished code 2.
				long downloadFileLength = DownloadFileUtil.getDownloadFileLength(mContext,downloadEntity);
				if(downloadEntity.getWebFileLength() > downloadFileLength){
					downloadMsg.what = 10;
					downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 10);
					Log.d(TAG, downloadMsg.obj.toString());
					FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString());
				}else{					
					downloadMsg.what = 2;
					downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 2);
					Log.d(TAG, downloadMsg.obj.toString());
					FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString() + " catchFileLength : "+ downloadFileLength + " downloadEntity.getWebFileLength() " +downloadEntity.getWebFileLength());
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				downloadMsg.what = 22;
				downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 22);
				Log.d(TAG, downloadMsg.obj.toString());
				FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString()+"\n"+e.toString());
			} catch (UnknownHostException e) {
				e.printStackTrace();
				downloadMsg.what = 8;
				downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 8);
				Log.d(TAG, downloadMsg.obj.toString());
				FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString()+"\n"+e.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				downloadMsg.what = 22;
				downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 22);
				Log.d(TAG, downloadMsg.obj.toString());
				FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString()+"\n"+e.toString());
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				downloadMsg.what = 9;
				downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 9);
				Log.d(TAG, downloadMsg.obj.toString());
				FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString()+"\n"+e.toString());
			} catch (SocketException e) {
				e.printStackTrace();
				downloadMsg.what = 9;
				downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 9);
				Log.d(TAG, downloadMsg.obj.toString());
				FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString()+"\n"+e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				downloadMsg.what = 10;
				downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 10);
				Log.d(TAG, downloadMsg.obj.toString());
				FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString()+"\n"+e.toString());
			} finally {
				// The outcome is sent before the streams are closed and the connection is
				// disconnected; each close failure is only printed.
				handler.sendMessage(downloadMsg);
				if(progressRandomAccessFile != null){
					try {
						progressRandomAccessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(randomAccessFile != null){
					try {
						randomAccessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(connection != null){
					connection.disconnect();
				}
			}
		}else{
			// With no network the connection is never opened, so this branch sends its own
			// message.
			downloadMsg.what = 7;
			downloadMsg.obj = DownloadTaskUtil.getDownloadTip(mContext, 7);
			Log.d(TAG, downloadMsg.obj.toString());
			FileUtil.FileLogUtil.writeLogtoSdcard(TAG, downloadMsg.obj.toString());
			handler.sendMessage(downloadMsg);
		}
	}
	/**
	 * Called from another thread; setting isStop true ends the read loop, and isDelete only
	 * chooses which tip the stop message carries.
	 */
	public void setIsStop(boolean isStop ,boolean isDelete){
		this.isStop = isStop;
		this.isDelete = isDelete;
	}
	/**
	 * The listener is read once per chunk, so setting it mid-download applies from the next chunk.
	 */
	public void setUpdateDownloadBytes(
			UpdateDownloadBytesInterface updateDownloadBytes) {
		this.updateDownloadBytes = updateDownloadBytes;
	}
}

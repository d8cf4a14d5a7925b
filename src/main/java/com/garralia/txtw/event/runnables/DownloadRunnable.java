/*
 * Downloads the URL held by a DownloadBean into a local file on a background thread, streaming it
 * in 1 KB chunks and reporting progress back to that bean. The bean gets setDownLoading(true) and
 * onStart before the transfer, onProgress during it, and setDownLoading(false) with onFinished
 * through a Handler once the attempt ends. The owner calls abort, pause or continu from another
 * thread, and the read loop polls those flags. Any file left by an aborted or failed transfer is
 * deleted.
 */
package com.garralia.txtw.event.runnables;

import android.os.Handler;
import android.os.Message;

import com.garralia.txtw.beans.DownloadBean;
import com.garralia.txtw.utils.controller.Global;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRunnable implements Runnable {
    private static final String TAG = "DownloadRunnable";
    private static final Object mLock = new Object();
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_EXCEPTION = 1;
    private static final int STATUS_ABORT = 2;
    private static final int STATUS_UNKNOWN = 3;
    private static final int BUFFER_SIZE = 1024 * 1;

    private DownloadBean mParent;

    /**
     * Set to success, abort or exception inside run, and read in the finally block to decide
     * whether the written file is kept or deleted.
     */
    private int Download_Status = STATUS_UNKNOWN;

    /**
     * Volatile so that an abort() call from another thread is seen by the read loop without extra
     * locking.
     */
    private volatile boolean mAborted;

    private volatile boolean isPause;

    /**
     * 下载器 构造方法
     * 
     * @param parent
     *            下载对象
     */
    public DownloadRunnable(DownloadBean parent) {
        mParent = parent;
        mAborted = false;
        isPause = false;
    }

    @Override
    public void run() {
        // 建立一个新的文件
        File file = null;
        // If the target file can't be obtained, nothing is downloaded; the error is recorded and
        // the finish message is sent.
        try {
            // If this returns null without throwing, run does nothing more and no finish message
            // is posted.
            file = Global.getDownloadFile(mParent.getContext(), mParent.getFileNameFromUrl());
        }
        catch (IOException e) {
            Download_Status = STATUS_EXCEPTION;
            mParent.setErrorMessage(e.getMessage());
            // The error path posts the finish message here, so the bean still gets
            // setDownLoading(false) and onFinished.
            mHandler.sendEmptyMessage(0);
        }
        if (file != null) {
            mParent.setAbsoluteFilePath(file.getAbsolutePath());
            InputStream is = null;
            HttpURLConnection con = null;
            BufferedInputStream bis = null;
            RandomAccessFile raf = null;
            try {
                mParent.setDownLoading(true); // 设置下载对象状态为 下载中
                mParent.onStart(); // 下载开始的记录
                String fileURLStr = mParent.getUrl();
                URL url = new URL(fileURLStr);
                con = (HttpURLConnection) url.openConnection();
                is = con.getInputStream();
                // The server may not send a length, which gives -1; progress then stays 0, but the
                // download continues.
                int max = con.getContentLength();
                double progress = 0;
                double oldProgress = 0;
                bis = new BufferedInputStream(is);
                raf = new RandomAccessFile(file, "rwd");
                byte[] buffer = new byte[BUFFER_SIZE];
                int len = -1;
                int current = 0;
                // The loop ends at end of stream or on abort. The abort flag is checked only
                // between reads, so a blocked read finishes first.
                while (!mAborted) {
                    // 暂停时空转等待继续
                    if (isPause) {
                        // While paused the loop spins without reading, but it still checks
                        // mAborted, so abort() stops a paused download.
                        continue;
                    }
                    len = bis.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    raf.write(buffer, 0, len);
                    current += len;
                    // For example, with max 2048 and 1024 bytes read so far, progress is
                    // 1024*100/2048 = 50.0.
                    progress = max > 0 ? (current * 100.0f) / max : 0;
                    // Reports only when progress has moved more than 0.9 past the last reported
                    // value. From 50.0, a value of 50.8 is skipped and 51.0 is reported as 51.
                    if (oldProgress + 0.9 < progress) {
                        // 如果进度更新了 >0.9 则存入实体
                        mParent.onProgress((int) progress);
                        oldProgress = progress;
                    }
                }
                if (mAborted) {
                    Download_Status = STATUS_ABORT;
                }
                else {
                    Download_Status = STATUS_SUCCESS;
                }
            }
            catch (Exception e) {
                Download_Status = STATUS_EXCEPTION;
                mParent.setErrorMessage(e.getMessage());
            }
            finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                // Only a completed transfer keeps its file. An abort or exception removes the
                // partial file below.
                if (Download_Status == STATUS_SUCCESS) {
                    String absoluteFilePath = file.getAbsolutePath();
                    mHandler.obtainMessage(1, absoluteFilePath).sendToTarget();
                    
                }
                else {
                    if (file.exists()){
                        file.delete();
                    }
                }

            }
            // Sent after every attempt that got a target file, whatever its outcome, so onFinished
            // always follows onStart.
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this runnable, so the
     * runnable must be constructed on a thread with a Looper, and the finish callbacks run on that
     * thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {

                    mParent
                            .setDownLoading(false); // 设置下载对象状态为 已经完成下载工作
                    mParent.onFinished(); // 下载结束的回调

                    break;
                }
                case 1: {

                    break;
                }
            }
        }

    };

    /**
     * Takes effect at the next loop check. The loop then ends with abort status and the partial
     * file is deleted.
     */
    public void abort() {
        mAborted = true;
    }
    
    

    public void pause() {
        isPause = true;
    }
    
    public void continu(){
        isPause = false;
    }
}

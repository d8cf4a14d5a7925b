/*
 * Tracks one file download. It derives the file name from the URL, runs a DownloadRunnable on its
 * own thread, and keeps progress plus pause and abort flags. Each lifecycle step is mirrored in a
 * status-bar notification and in events fired through EventController with the bean itself as
 * payload. onStart posts the in-progress notification and onFinished replaces it under the same
 * random id. The name-and-context constructor leaves the URL and notification fields unset.
 */
package com.garralia.txtw.beans;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.DownloadsExpandableListActivity;
import com.garralia.txtw.event.EventController;
import com.garralia.txtw.event.runnables.DownloadRunnable;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadBean {

    public Context mContext;
    private boolean isSaveSDCard;
    private String mUrl;
    private int mProgress;
    private boolean downLoading = false;

    private DownloadRunnable mRunnable;

    private String mFileName;
    private String mErrorMessage;
    private boolean mIsAborted;
    private boolean mIsPause;

    /**
     * The id is random per bean, so downloads usually get distinct notifications. Using the same
     * id lets the end notification cancel and replace the start one.
     */
    private int mNotificationId;
    private Notification mNotification; // 通知消息.
    private NotificationManager mNotificationManager; // 通知管理.
    private String absoluteFilePath; //文件的完整路径
    private boolean isDownloadSuccess;

    public DownloadBean(Context context, String url) {
        mContext = context;
        mUrl = url;

        // This runs in the constructor, so for a URL without .mp3, creating the bean opens an HTTP
        // connection to read headers.
        mFileName = getFileNameFromUrl();

        mProgress = 0;
        mRunnable = null;

        mErrorMessage = null;
        mIsAborted = false;
        mIsPause = false;

        Random r = new Random();
        mNotificationId = r.nextInt();

        mNotification = null;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 间接的初始化实例
     * @param mFileName
     * @param context
     */
    public DownloadBean(String mFileName, Context context) {
    	// The URL, notification id and manager stay unset here, so the notification methods and
    	// getFileNameFromUrl need a bean built with the URL constructor.
    	this.mContext = context;
    	this.mFileName = mFileName;
    }
    
    public String getUrl() {
        return mUrl;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setErrorMessage(String msg) {
        mErrorMessage = msg;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * 当下载线程开始时被调用.
     */
    public void onStart() {
        createNotification();

        EventController.getInstance().fireDownloadEvent(
                "EVT_DOWNLOAD_ON_START", this);
    }

    /**
     * 当下载完成时被调用.
     */
    public void onFinished() {
        // Progress is forced to 100 and the runnable dropped, so a later startDownload does not
        // abort a thread that has already ended. Any exception from the notification or event is
        // discarded after these fields are set.
        mProgress = 100;
        mRunnable = null;
        
        try {
            updateNotificationOnEnd();

            EventController.getInstance().fireDownloadEvent(
                    "EVT_DOWNLOAD_ON_FINISHED", this);
        } catch (Exception ex) {
        }
    }

    /**
     * 当进率改变时被调用.
     *
     * @param progress 改变进率.
     */
    public void onProgress(int progress) {
        mProgress = progress;

        EventController.getInstance().fireDownloadEvent(
                "EVT_DOWNLOAD_ON_PROGRESS", this);
    }

    /**
     * 开始下载.
     */
    public void startDownload() {
        // Each bean has one runnable: a running transfer is aborted before a fresh thread starts.
        // The flags mIsAborted and mIsPause are left as they were.
        if (mRunnable != null) {
            mRunnable.abort();
        }

        mRunnable = new DownloadRunnable(this);
        new Thread(mRunnable).start();
    }

    /**
     * 取消下载.
     */
    public void abortDownload() {
        if (mRunnable != null) {
            mRunnable.abort();
        }

        // The flag is set even with no runnable, so updateNotificationOnEnd shows the deleted text
        // instead of the completion text.
        mIsAborted = true;
    }

    public void pauseDownload() {
        if (mRunnable != null) {
            mRunnable.pause();
        }

        mIsPause = true;
    }

    public void continueDownload() {
        if (mRunnable != null) {
            mRunnable.continu();
        }

        mIsPause = false;
    }

    public boolean isAborted() {
        return mIsAborted;
    }

    public boolean isPause() {
        return mIsPause;
    }

    public boolean isSaveSDCard() {
        return isSaveSDCard;
    }

    public void setSaveSDCard(boolean isSaveSDCard) {
        this.isSaveSDCard = isSaveSDCard;
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }

    /**
     * 创建即将下载的消息.
     */
    private void createNotification() {
        mNotification = new Notification(R.drawable.download_anim,
                mContext.getString(R.string.DownloadNotification_DownloadStart),
                System.currentTimeMillis());

        Intent notificationIntent = new Intent(mContext.getApplicationContext(), DownloadsExpandableListActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, notificationIntent, 0);

        mNotification.setLatestEventInfo(mContext.getApplicationContext(), mContext.getString(R.string.DownloadNotification_DownloadInProgress), mFileName, contentIntent);
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * 创建下载完成的消息.
     */
    private void updateNotificationOnEnd() {
        if (mNotification != null) {
            mNotificationManager.cancel(mNotificationId);
        }

        String text;
        if (mIsAborted) {
            text = mContext.getString(R.string.downloading_delected);
            mNotification = new Notification(R.drawable.stat_sys_download,
                    mContext.getString(R.string.downloading_delected), System.currentTimeMillis());
        } else {
            text = mContext.getString(R.string.DownloadNotification_DownloadComplete);
            mNotification = new Notification(R.drawable.stat_sys_download,
                    mContext.getString(R.string.DownloadNotification_DownloadComplete), System.currentTimeMillis());
        }
        // Auto-cancel removes the end notification once the user taps it, which opens the
        // downloads list.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent notificationIntent = new Intent(mContext.getApplicationContext(), DownloadsExpandableListActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, notificationIntent, 0);

        mNotification.setLatestEventInfo(mContext.getApplicationContext(), mFileName, text, contentIntent);
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    public String getFileNameFromUrl() {
    	String name = "";
    	String url = getUrl();
    	// Example: ".../a/song%20x.mp3?id=1" gives "song x.mp3". If decoding throws, the name
    	// comes from the undecoded URL.
    	if(url.contains(".mp3")){
        String fileName = url;
		try {
			fileName = DecodeURL(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        name = fileName.substring(fileName.lastIndexOf("/") + 1);
            int index = name.indexOf("?");
            if (index > 0) {
                name = name.substring(0, index);
            }
        } else {
            String filename = "";
            HttpURLConnection connection = null;
            try {
                URL requestUrl = new URL(url);

                connection = (HttpURLConnection) requestUrl.openConnection();
                Map<String, List<String>> map = connection.getHeaderFields();
                // The header list prints as, for example, [attachment; filename=Report.PDF]. After
                // lowercasing, the greedy pattern takes the last filename= and keeps only dots,
                // pipes and word characters, giving report.pdf. A quoted value such as
                // filename="a.zip" yields an empty group and falls back to the path.
                if (map != null && map.containsKey("Content-Disposition")) {
                    String dispositionKey = map.get("Content-Disposition").toString();
                    Pattern pattern = Pattern.compile(".*filename=([\\.|\\w]*)");
                    Matcher m = pattern.matcher(dispositionKey.toLowerCase());
                    if (m.find()) {
                        filename = m.group(1);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // Returning from finally only when a name was found lets the method go on to the
                // path fallback after an exception or a missing header.
                if (!TextUtils.isEmpty(filename)) {
                    return filename;
                }
            }
            // no usable Content-Disposition header: fall back to the last path segment
            name = url.substring(url.lastIndexOf("/") + 1);
            // A '?' at index 0 is not stripped, so a URL ending in /?x=1 yields ?x=1 as the name.
            int index = name.indexOf("?");
            if (index > 0) {
                name = name.substring(0, index);
            }
        }

        return name;
    }
    
    /**
     * Percent-decodes str, choosing the charset with a trial decode. As ISO-8859-1, each escaped
     * byte becomes one char, and the pattern accepts the whole result only if it is ASCII or
     * three-byte UTF-8 sequences (lead E0–EF plus two bytes 80–BF). A match is decoded as UTF-8.
     * Anything else, including two-byte sequences such as %C3%A9 or an empty string, goes through
     * the one-argument decode with the platform default charset.
     */
    public static String DecodeURL(String str) throws Exception {
    	String myURL = URLDecoder.decode(str, "iso-8859-1");
    	String re = "^(?:[\\x00-\\x7f]|[\\xe0-\\xef][\\x80-\\xbf]{2})+$";
    	if(myURL.matches(re)){
    		return URLDecoder.decode(str, "UTF-8");
    	}else{
    		return URLDecoder.decode(str);
    	}
    } 
    
    public Context getContext() {
        return mContext;
    }

    public void setAbsoluteFilePath(String absoluteFilePath) {
        this.absoluteFilePath = absoluteFilePath;
    }

    public String getAbsoluteFilePath() {
        return this.absoluteFilePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setDownloadState(boolean state) {
        this.isDownloadSuccess = state;
    }

    public boolean isDownloadSuccess() {
        return isDownloadSuccess;
    }

    /**
     * Needs setAbsoluteFilePath first; a null path makes the File constructor throw
     * NullPointerException.
     */
    public boolean isDownloaded(){
        return new File(absoluteFilePath).exists();
    }

}

/*
 * Builds and posts download notifications with custom RemoteViews layouts, one while a download
 * runs and one when it ends. Both creators turn a DownloadEntity into icons and text through
 * DownloadHelper, fill a layout through a private RemoteViews helper and attach a PendingIntent.
 * Both post under the entity id, so the completion notification replaces the in-progress one for
 * the same download. The clear methods remove notifications by id or all at once, and
 * isNotificationEnabled reports whether the app may post notifications at all.
 */
package com.garralia.txtw.util.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.DownloadBoardActivity;
import com.garralia.txtw.util.DownloadHelper;
import com.melsarel.base.utils.OpenFilesUtil;
import com.melsarel.base.utils.download.DownloadEntity;

import java.io.File;

/**
 * ClassName:NotificationFactory
 * 方法说明：下载状态栏的通知界面的创建
 */
@SuppressWarnings("deprecation")
public class NotificationFactory {
    public static String TAG = "Notification";
    /**
     * Separate request codes keep the in-progress and completion PendingIntents from being treated
     * as the same intent.
     */
    private static int REQUEST_OPEN_DOWNLOAD = 10;
    private static int REQUEST_OPEN_FILE = 11;

    private NotificationFactory() {

    }

    // 判断是否开启了通知栏
    	public static boolean isNotificationEnabled(Context context) {
        // On API 24 and later the platform manager answers directly; older versions ask the compat
        // helper instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                return notificationManager.areNotificationsEnabled();
            }
            return false;
        } else {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            if (null != notificationManagerCompat) {
                return notificationManagerCompat.areNotificationsEnabled();
            }
            return false;
        }
    }

    /**
     * 创建下载中状态的通知栏
     */
    public static void createDownloadingNotification(Context context, DownloadEntity downloadEntity, String downloadSpeed) {
        // The second builder argument is the notification channel id.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "Browser Downloader");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            return;
        }
        int fileIconType = DownloadHelper.getFileType(downloadEntity.getUrl()); // 通知栏左边的文件图标
        // Status value 3 selects the download icon and any other status the pause icon; the
        // finished size is derived from the total length and the percentage.
        int statusIconId = (downloadEntity.getStatus() == 3) ? R.drawable.download : R.drawable.pause; // 下载状态
        String downloadFinished = DownloadHelper.getFinishSize(downloadEntity.getWebFileLength(), downloadEntity.getPercentage()); // 下载完成的数量
        String downloadTotal = DownloadHelper.getFileSize(downloadEntity.getWebFileLength());
        RemoteViews remoteViews =
                NotificationFactory.getDownloadingRemoteViews(context, fileIconType, statusIconId, downloadEntity.getDisplayName(), downloadFinished, downloadTotal, downloadSpeed, downloadEntity.getPercentage());

        // Ongoing and not auto-cancelling, so the user cannot swipe it away while it is updated;
        // setWhen uses the entity's save date, so repeated updates keep the same timestamp.
        notification.setOngoing(true).setAutoCancel(false).setContent(remoteViews)
                .setTicker(downloadEntity.getDisplayName()).setWhen(downloadEntity.getSaveFileDate()).setSmallIcon(R.drawable.ic_launcher).setContentIntent(getDownloadingIntent(context, downloadEntity));
        notification.setContentTitle(downloadEntity.getDisplayName());
        notification.setContentText(downloadEntity.getDisplayName());
        // 创建并发送通知
        Notification build = notification.build();
        // Posting again under the entity id updates this download's existing notification instead
        // of adding a new one.
        notificationManager.notify(downloadEntity.getId(), build);
    }

    /**
     * 创建下载完成时的通知栏,下载完成无论是成功还是错误都是此界面
     */
    public static void createCompleteNotification(Context context, DownloadEntity downloadEntity) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int status = downloadEntity.getStatus();
        String successDownload = context.getResources().getString(R.string.state_success_download);
        String downloadFail = context.getResources().getString(R.string.state_fail);
        int fileIconType = DownloadHelper.getFileType(downloadEntity.getUrl());
        // Status 4 selects the failure icon and failure text; every other status is shown as a
        // success.
        int statusIconId = (status == 4) ? R.drawable.failure : R.drawable.download;
        RemoteViews remoteViews =
                NotificationFactory.getCompleteRemoteViews(context, fileIconType, statusIconId, downloadEntity.getDisplayName(), (status == 4) ? downloadFail : successDownload);
        // DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes
        // the notification once it is tapped.
        notification.setDefaults(Notification.DEFAULT_ALL);
        notification.setOngoing(false);
        notification.setSmallIcon(R.drawable.ic_launcher).setContent(remoteViews).setContentIntent(getCompleteIntent(context, downloadEntity)).setTicker(downloadEntity.getDisplayName()).setWhen(System.currentTimeMillis()).setAutoCancel(true);

        Notification build = notification.build();
        // Uses the same id as the in-progress notification, so this one replaces it.
        notificationManager.notify(downloadEntity.getId(), build);
    }

    public static void clearNotificationById(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted under this id, such as a download's entity id used by
        // the creators above.
        notificationManager.cancel(id);
    }

    public static void clearAllNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * 正在下载状态下的意图
     */
    private static PendingIntent getDownloadingIntent(Context context, DownloadEntity downloadEntity) {
        Intent intent = new Intent(context, DownloadBoardActivity.class);
        // The directory and file name are joined with no separator added.
        intent.setData(Uri.parse(downloadEntity.getSaveDirPath() + downloadEntity.getSaveFileName()));
        PendingIntent pit = PendingIntent.getActivity(context, REQUEST_OPEN_DOWNLOAD, intent, PendingIntent.FLAG_UPDATE_CURRENT); // 已存在的PendingIntent会用新Intent的数据更新
        return pit;
    }

    /**
     * 下载完成状态下的意图
     */
    private static PendingIntent getCompleteIntent(Context context, DownloadEntity downloadEntity) {
        // Here the directory passes through DownloadHelper.checkLocalFileDir before the file name
        // is appended, unlike the in-progress intent.
        String filePath = DownloadHelper.checkLocalFileDir(downloadEntity.getSaveDirPath()) + downloadEntity.getSaveFileName();
        Intent intent = OpenFilesUtil.openFile(filePath);
        // When OpenFilesUtil gives no intent for the file, tapping opens the download board
        // instead; the NO_HISTORY and CLEAR_TOP flags go only on the file-opening intent.
        if (intent == null) {
            intent = new Intent(context, DownloadBoardActivity.class);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // On API 24 and later a file URI cannot be handed to another app, so the path is exposed
        // as a content URI through the FileProvider authority with read permission granted; this
        // replaces any data already on the intent, in either branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.garralia.txtw.fileProvider", new File(filePath));
            intent.setData(contentUri);
        }
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pit = PendingIntent.getActivity(context, REQUEST_OPEN_FILE, intent, PendingIntent.FLAG_ONE_SHOT);
        return pit;
    }

    /**
     * 得到小图标资源
     */
    private int getSmallIcon(int fileType) {
        return R.drawable.download;
    }

    /**
     * 得到正在下载状态时的remoteview
     */
    private static RemoteViews getDownloadingRemoteViews(Context context, int fileIconType, int fileStatusIconId, String fileName, String downloadFinish, String downloadTotal, String downloadSpeed, int percent) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification); // 自定义的通知的布局
        remoteViews.setImageViewResource(R.id.notification_big_icon, fileIconType);
        remoteViews.setImageViewResource(R.id.notification_small_icon, fileStatusIconId);
        remoteViews.setTextViewText(R.id.notification_file_name, fileName);
        remoteViews.setTextViewText(R.id.notification_file_finish_size, downloadFinish);
        remoteViews.setTextViewText(R.id.notification_file_total_size, downloadTotal);
        remoteViews.setTextViewText(R.id.notification_file_speed, downloadSpeed);
        // The bar's maximum is fixed at 100, so percent is read on a 0 to 100 scale; e.g. 42 fills
        // 42% of the bar.
        remoteViews.setProgressBar(R.id.notification_download_progress, 100, percent, false); // 设置进度条
        return remoteViews;
    }

    /**
     * 得到下载完成状态时的remoteview
     */
    private static RemoteViews getCompleteRemoteViews(Context context, int fileIconType, int fileStatusIconId, String fileName, String fileState) {
        // Unlike the in-progress layout, this one has no sizes, speed or progress bar, only the
        // name and a state line.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_complete_notification); // 自定义的通知的布局
        remoteViews.setImageViewResource(R.id.notification_big_icon, fileIconType);
        remoteViews.setImageViewResource(R.id.notification_small_icon, fileStatusIconId);
        remoteViews.setTextViewText(R.id.notification_file_name, fileName);
        remoteViews.setTextViewText(R.id.notification_file_state, fileState);
        return remoteViews;
    }
}

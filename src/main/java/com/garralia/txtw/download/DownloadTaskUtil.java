/*
 * Starts file downloads through DownloadTaskManager and builds the listeners that report on them.
 * startSimpleDownloadTask looks for an existing task for the URL, builds a DownloadEntity by
 * probing the URL for its length and file name, may ask for confirmation when no SD card is
 * mounted, and then startDownload registers a completion listener and attaches a progress listener
 * that drives a notification. The completion listener opens the saved file and sends a completion
 * broadcast when the state is 2. The remaining helpers format sizes and speeds and derive a
 * display file name from the URL.
 */
package com.garralia.txtw.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.controller.Controller;
import com.garralia.txtw.widgets.SimpleDialog;
import com.garralia.txtw.widgets.ToastDialog;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.OpenFilesUtil;
import com.melsarel.base.utils.download.DownloadEntity;
import com.melsarel.base.utils.download.DownloadFileState;
import com.melsarel.base.utils.download.DownloadTask;
import com.melsarel.base.utils.download.DownloadTaskManager;
import com.melsarel.base.utils.download.interfaces.CompleteListener;
import com.melsarel.base.utils.download.interfaces.PrepareListener;
import com.melsarel.base.utils.download.interfaces.ProgressUpateListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadTaskUtil {
    public static void startSimpleDownloadTask(final Context mContext, String url) {

        try {
            DownloadTask dTask = DownloadTaskManager.getInstance(mContext).getDownloadTask(url);
            // getDownloadEntity connects to the URL, so the entity, with its length and name, is
            // built before any dialog is shown.
            if (dTask == null) {
                final DownloadEntity download = getDownloadEntity(url, mContext);
                final SimpleDialog sDialog = downloadCfmDialog(mContext);
                // A null dialog means the SD card is mounted or the no-SD-card hint has been
                // turned off, so the download starts without asking.
                if (null == sDialog) {
                    startDownload(mContext, dTask, download);
                } else {
                    final DownloadTask taskDialog = dTask;
                    sDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the dialog's sign option is checked, the hint flag is cleared,
                            // so downloadCfmDialog returns null next time and this dialog is
                            // skipped.
                            if (sDialog.getSign()) {
                                Controller.getInstance().setNoSDCardHint(mContext, false);
                            }
                            startDownload(mContext, taskDialog, download);
                            sDialog.dismiss();
                        }
                    });
                    sDialog.show();
                }
            } else {
                // An existing task with status 2 only produces the start-setup toast; a task in
                // any other status is left as it is.
                if (dTask.getDownloadEntity().getStatus() == 2) {
                    Toast.makeText(mContext, R.string.msg_tip_start_setup, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void startDownload(final Context mContext, DownloadTask dTask, DownloadEntity download) {
        // The task returned by the manager replaces the parameter, and the completion listener is
        // bound to the same entity that was passed in.
        dTask = DownloadTaskManager.getInstance(mContext).startDownloadEntitys(download,
                getDownloadFileCompleteListener(mContext, download));
        // Status 2 is the state LibDownloadUtil labels as success; in that case no toast dialog,
        // notification or progress listener is set up.
        if (dTask.getDownloadEntity().getStatus() != 2) {
            showToast(mContext);
            final Notification notification = createNotification(mContext, download);
            final ProgressUpateListener mListener = DownloadTaskUtil.getDownloadFileProgressUpdateListener(download,
                null, null, mContext, notification);
            dTask.addDownloadTaskProgressUpdateListener(mListener);
        } else {
            Toast.makeText(mContext, R.string.msg_tip_start_setup, Toast.LENGTH_SHORT).show();
        }
    }

    public static SimpleDialog downloadCfmDialog(Context context) {
        SimpleDialog sDialog = null;
        // A mounted card re-enables the hint, so the dialog appears again the next time the card
        // is missing.
        if (FileUtil.isSdcardMounted()) {
            Controller.getInstance().setNoSDCardHint(context, true);
        } else {
            if (Controller.getInstance().getNoSDCardHint(context)) {
                sDialog = new SimpleDialog(context);
                sDialog.setCustomContent(R.string.msg_tip_no_sdcard);
                sDialog.setSign(R.string.label_dialog_common_sign);
            }
        }
        return sDialog;
    }

    public static ProgressUpateListener getDownloadFileProgressUpdateListener(final DownloadEntity downloadEntity,
            final ProgressBar progressbar, final IUpdateCallback callback, final Context context,
            final Notification notify) {
        return new ProgressUpateListener() {
            @Override
            public boolean onProgressUpdate(int percentage, long bytePerSecond) {
                // The result is true when this call updated at least one of the progress bar, the
                // callback or the notification.
                boolean ifOldUpdate = false;

                // update the view
                if (progressbar != null && downloadEntity.getUrl().equals(progressbar.getTag())) {
                    ifOldUpdate = true;
                    progressbar.setProgress(percentage);
                }
                if (callback != null && callback.showSpeed(downloadEntity.getUrl())) {
                    ifOldUpdate = true;
                    callback.onUpdateSpeed(calcByte(bytePerSecond));
                }
                if (callback != null && callback.showSize(downloadEntity.getUrl())) {
                    ifOldUpdate = true;

                    long total = downloadEntity.getWebFileLength();
                    String size = calcSize(context, total);
                    // With a total of 2000000 bytes at 25 percent, read is 25 * 2000000 / 100 =
                    // 500000, and the text is the formatted read size, a slash, then the formatted
                    // total; at 100 percent only the total is shown.
                    if (percentage != 100) {
                        long read = percentage * total / 100;
                        size = calcSize(context, read) + "/" + size;
                    }
                    callback.onUpdateSize(size);
                }

                // update the notification
                if (notify != null) {
                    ifOldUpdate = true;

                    int id = downloadEntity.getId();
                    // The entity's id doubles as the notification id; an id of 0 skips all
                    // notification work.
                    if (id != 0) {
                        RemoteViews contentView = notify.contentView;

                        contentView.setTextViewText(R.id.rate, percentage + "%");
                        contentView.setProgressBar(R.id.progress, 100, percentage, false);

                        NotificationManager mn = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);

                        // At 100 percent the notification is cancelled instead of redrawn.
                        if (percentage == 100) {
                            mn.cancel(id);
                        } else {
                            mn.notify(id, notify);
                        }
                    }

                }

                // update the download entity
                downloadEntity.setPercentage(percentage);

                return ifOldUpdate;
            }
        };
    }

    public static Notification createNotification(Context context, DownloadEntity downloadEntity) {
        int icon = R.drawable.version_upgrade_download_anim3;
        long when = System.currentTimeMillis();
        String ticker = "开始下载文件";
        Notification notify = new Notification(icon, ticker, when);
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        // Only the file name is set here; the rate text and progress bar in this layout are filled
        // later by the progress listener.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        contentView.setTextViewText(R.id.fileName, downloadEntity.getDisplayName());
        notify.contentView = contentView;
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notify.contentIntent = contentIntent;
        return notify;
    }

    /**
     * showSpeed and showSize are asked on every progress update whether the speed and size texts
     * for that URL should be refreshed before the matching onUpdate method is called.
     */
    public interface IUpdateCallback {
        public boolean showSpeed(String url);

        public boolean showSize(String url);

        public void onUpdateSpeed(String speed);

        public void onUpdateSize(String size);
    }

    public static DownloadEntity getDownloadEntity(String url, Context context) throws IOException {
        DownloadEntity downloadEntity = new DownloadEntity();
        downloadEntity.setUrl(url);

        int fileLength = 0;
        HttpURLConnection conn = null;
        try {
            URL mUrl = new URL(url);
            conn = (HttpURLConnection) mUrl.openConnection();
            // getContentLength returns -1 when the length is unknown, and fileLength stays 0 if
            // the connection fails; either value is stored as the display size text.
            fileLength = conn.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // For URLs without .mp3 this opens a second connection to read the headers.
        String fileName = getFileNameFromUrl(url);

        downloadEntity.setDisplayName(fileName);
        downloadEntity.setStatus(0);
        downloadEntity.setDisplaySize(fileLength + "");
        downloadEntity.setIsMemory(0);
        downloadEntity.setTaskType(0);
        downloadEntity.setAutoChooseFilePath(1);

        return downloadEntity;
    }

    public static CompleteListener getDownloadFileCompleteListener(final Context context,
            final DownloadEntity downloadEntity) {
        return new CompleteListener() {
            @Override
            public void onPostExecute(DownloadFileState fileState) {
                // Only state 2 (finished) opens the saved file and sends the completion broadcast.
                if (fileState.state == 2) {
                    Intent intent = OpenFilesUtil.openFile(fileState.savePath);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                    sendDownloadBroadcast(context);
                }

            }
        };
    }

    public static void sendDownloadBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.garralia.txtw.ACTION_DOWNLOAD_COMPLETE");
        context.sendBroadcast(intent);
    }

    public static PrepareListener getDownloadFilePrepareListener(final Context mContext,
            final DownloadEntity download, final TextView tvVelocity) {
        return new PrepareListener() {
            @Override
            public void onPreExecute(int prePercentage, long webFileLength) {
                download.setWebFileLength(webFileLength);
                download.setDisplaySize(Formatter.formatFileSize(mContext, webFileLength));
                // The text view is updated only while its tag still equals this download's URL.
                if (download.getUrl().equals(tvVelocity.getTag())) {
                    tvVelocity.setText(download.getDisplaySize());
                }
            }
        };
    }

    public static String getFileNameFromUrl(String url) {
        String fileName = "";

        if (url.contains(".mp3")) {
            String newUrl = url;
            try {
                newUrl = DecodeURL(url);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            fileName = newUrl.substring(newUrl.lastIndexOf("/") + 1);
            int i = fileName.indexOf("?");
            // A ? at index 0 is not cut, so such a segment is kept whole.
            if (i > 0) {
                fileName = fileName.substring(0, i);
            }
        } else {
            HttpURLConnection conn = null;
            try {
                URL mUrl = new URL(url);
                conn = (HttpURLConnection) mUrl.openConnection();

                Map<String, List<String>> map = conn.getHeaderFields();
                // The header list is turned into its toString form, such as [attachment;
                // filename=a.apk], and lowercased before matching; the class after filename=
                // allows only dots, vertical bars and word characters, so a quoted name gives an
                // empty capture.
                if (map != null && map.containsKey("Content-Disposition")) {
                    String str = map.get("Content-Disposition").toString();
                    Pattern p = Pattern.compile(".*filename=([\\.|\\w]*)");
                    Matcher m = p.matcher(str.toLowerCase());
                    if (m.find()) {
                        fileName = m.group(1);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                // This check runs in finally, so an empty name from a missing header, a failed
                // match or an exception falls back to the last URL segment cut at ?.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                    int i = fileName.indexOf("?");
                    if (i > 0) {
                        fileName = fileName.substring(0, i);
                    }
                    return fileName;
                }
            }
        }

        return fileName;
    }

    public static String DecodeURL(String URIString) throws Exception {
        // Decoding as ISO-8859-1 turns each escaped byte into one char; if every char is ASCII or
        // part of a three-byte group with a lead byte in E0–EF and two bytes in 80–BF, the URL is
        // decoded again as UTF-8, otherwise with the one-argument decode, which uses the platform
        // default charset.
        String str = URLDecoder.decode(URIString, "iso-8859-1");
        String rule = "^(?:[\\x00-\\x7f]|[\\xe0-\\xef][\\x80-\\xbf]{2})+$";
        if (str.matches(rule)) {
            return URLDecoder.decode(URIString, "UTF-8");
        } else {
            return URLDecoder.decode(URIString);
        }
    }

    public static void showToast(Context context) {
        ToastDialog tDialog = new ToastDialog(context);
        tDialog.show();
    }

    /**
     * new Handler() binds to the Looper of the thread that first initializes this class.
     */
    public static Handler updateHandler = new Handler();

    /**
     * Sets a fixed text on a TextView when run; it can be posted to updateHandler so the text is
     * set on that handler's thread.
     */
    public static class UpdateRunnable implements Runnable {
        TextView mTvShow;
        String mValue;

        public UpdateRunnable(TextView textView, String valueString) {
            mTvShow = textView;
            mValue = valueString;
        }

        @Override
        public void run() {
            mTvShow.setText(mValue);
        }
    }

    /**
     * Values above 999 use integer division by 1000: 1500 gives 1M/S, while 999 gives 999K/S.
     */
    public static String calcByte(long kByte) {
        if (kByte > 999) {
            return kByte / 1000 + "M/S";
        } else {
            return kByte + "K/S";
        }

    }

    public static String calcSize(Context mContext, long length) {
        return Formatter.formatFileSize(mContext, length);
    }
}

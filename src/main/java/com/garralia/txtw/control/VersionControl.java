/*
 * Asks a server whether a newer app version exists, then installs a package already on disk, tells
 * the user the app is current, or offers to download the new one. checkUpdate runs in three phases
 * through AsyncTaskEmulate: prepare shows a progress dialog, background fetches the result map,
 * and post dismisses the dialog and reads the keys version_code, path and msg. A confirmed update
 * dialog leads to startDownload. There, listeners on the download task share one DownloadEntity to
 * drive notifications and start installation when the download completes. The check and the
 * completion handler build the local file path the same way, from the download folder plus the
 * file name taken from the url.
 */
package com.garralia.txtw.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.garralia.txtw.R;
import com.garralia.txtw.factory.VersionServiceDataFactory;
import com.garralia.txtw.json.parse.ServerResult;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.DownloadHelper;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.DialogFactory;
import com.garralia.txtw.util.view.NotificationFactory;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.application.ApplicationManageUtil;
import com.melsarel.base.utils.application.ApplicationVersionUtils;
import com.melsarel.base.utils.download.DownloadEntity;
import com.melsarel.base.utils.download.DownloadFileState;
import com.melsarel.base.utils.download.DownloadTask;
import com.melsarel.base.utils.download.DownloadTaskManager;
import com.melsarel.base.utils.download.interfaces.CompleteListener;
import com.melsarel.base.utils.download.interfaces.PrepareListener;
import com.melsarel.base.utils.download.interfaces.ProgressUpateListener;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.util.Map;

/**
 * Check whether need update application
 */
public class VersionControl {

    private static final String TAG = VersionControl.class.getSimpleName();

    /**
     * Compared against the option passed to showUpdateDialog; in this class checkUpdate only ever
     * passes OPTION_START_DOWNLOAD.
     */
    public static final int OPTION_START_DOWNLOAD = 99;// start download

    public static final int OPTION_START_INSTALL = 100;// start install

    public void checkUpdate(final Context context) {
        // A null notice selects the default check-update message; the same dialog is also handed
        // to startAsyncTask as its last argument.
        final ProgressDialog dialog = getProgressDialog(context, null);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {// pre execute

                    @Override
                    public Void call() {
                        dialog.show();
                        return null;
                    }
                }, new AsyncTaskEmulate.BackgroundCall<ServerResult<Map<String, Object>>>() {

                    @Override
                    public ServerResult<Map<String, Object>> call(AsyncTaskEmulate.IProgressListener listener) {
                        ServerResult<Map<String, Object>> serverResult = new VersionServiceDataFactory(
                                context).checkUpdate();
                        return serverResult;
                    }
                }, new AsyncTaskEmulate.PostCall<ServerResult<Map<String, Object>>>() {

                    @Override
                    public void handle(ServerResult<Map<String, Object>> serverResult) {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // On failure only the server's error message is toasted, and no version
                        // comparison happens.
                        if (serverResult.isSuccess()) {

                            Map<String, Object> result = serverResult.getResultData();

                            String nativeVersionName = ApplicationVersionUtils
                                    .getVersionName(context);

                            // Values are cast to String, so a non-string value throws
                            // ClassCastException; a missing version_code arrives as null and makes
                            // compareVersionName throw IllegalArgumentException.
                            String remoteVersionName = (String) result.get("version_code");
                            String updateUrl = (String) result.get("path");
                            boolean isNeedUpdate = compareVersionName(nativeVersionName,
                                    remoteVersionName);

                            String dir = AppPreference.getDownloadFolder(context);
                            String path = dir + getRemoteFileName(updateUrl);
                            boolean isExist = ApplicationManageUtil.checkApk(context, path);

                            Log.i(TAG, "isNeedUpdate:" + isNeedUpdate);
                            // The check order matters: when the newer package is already
                            // downloaded it is installed directly and no download is offered;
                            // otherwise an up-to-date app only gets a toast.
                            if (isExist && isNeedUpdate) {
                                DownloadHelper.startInstall(context, path);
                            } else if (!isNeedUpdate) {
                                ToastUtil.make(context, R.string.version_is_latest);
                            } else {
                                String message = (String) result.get("msg");
                                // The server's msg fills the dialog's description parameter, and
                                // the url is passed with anything after ';' already stripped.
                                showUpdateDialog(OPTION_START_DOWNLOAD, context, remoteVersionName,
                                        message, getRemoteDownloadLink(updateUrl));
                            }
                        } else {
                            ToastUtil.make(context, serverResult.getErrorMessage());
                        }

                    }
                }, dialog);
    }

    /**
     * Get download file name(ps.abc.apk)
     * 
     * @param path Url path
     * @return Name of file
     */
    private String getRemoteFileName(String path) {
        String url = getRemoteDownloadLink(path);
        // If the link has no '/', lastIndexOf returns -1 and the +1 makes the whole link the file
        // name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Get download Link
     * 
     * @param path Url path, anything after the first ';' is dropped
     * @return Download link
     */
    private String getRemoteDownloadLink(String path) {
        // Without any ';' the whole path comes back unchanged, because split then returns a
        // one-element array.
        return path.split(";")[0];
    }

    /**
     * Show update dialog
     * 
     * @param option Action to run when the dialog is confirmed
     * @param context Current context
     * @param newVersion New version description
     * @param remoteVersionName Remote version name
     * @param updateUrl Update download url
     */
    private void showUpdateDialog(final int option, final Context context,
            final String remoteVersionName, final String newVersion, final String updateUrl) {

        // For a remote version "2.1" the title is "V2.1" followed by the localized update tip.
        final String title = "V" + remoteVersionName
                + context.getResources().getString(R.string.version_update_tip);

        DialogFactory.showUpdateDialog(context, title, newVersion, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // For OPTION_START_INSTALL, updateUrl is used directly as the local file path
                // given to startInstall.
                if (option == OPTION_START_INSTALL) {
                    DownloadHelper.startInstall(context, updateUrl);

                } else if (option == OPTION_START_DOWNLOAD) {

                    // The application name and version are joined without a separator, for example
                    // the name followed directly by "2.1"; the result is the notification display
                    // name.
                    String displayTitle = new StringBuilder().append(
                            context.getResources().getString(R.string.ApplicationName)).append(
                            remoteVersionName).toString();
                    startDownload(context, updateUrl, displayTitle, newVersion);
                }

            }
        });

    }

    /**
     * Get progress dialog
     * 
     * @param context Current context
     * @param notice Message will display
     * @return Progress dialog showing the message
     */
    public static ProgressDialog getProgressDialog(Context context, String notice) {
        // Any non-null notice, even an empty one, replaces the default message.
        String dialogMessage = notice == null ? context.getString(R.string.pref_check_update)
                : notice;
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(dialogMessage);
        return dialog;
    }

    /**
     * Compare version
     * 
     * @param nativeVersionName Native Version
     * @param remoteVersionName Remote Version
     * @return True if the remote version is newer than the native one
     */
    protected boolean compareVersionName(String nativeVersionName, String remoteVersionName) {
        // Null versions are rejected with an exception rather than treated as "no update", so
        // callers must supply both names.
        if (nativeVersionName == null || remoteVersionName == null) {
            throw new IllegalArgumentException("Error version");
        }

        // The actual ordering rule lives in VersionController; this method only guards against
        // nulls.
        return new VersionController().compareVersionName(nativeVersionName, remoteVersionName);
    }

    private void startDownload(final Context context, final String url, String title, String desc) {

        final String saveDirPath = AppPreference.getDownloadFolder(context);

        // One entity is captured by all three listeners; each listener mutates it, and the
        // notifications read its percentage and length.
        final DownloadEntity newVersion = new DownloadEntity();

        newVersion.setDisplayName(title);
        newVersion.setUrl(url);
        newVersion.setSaveDirPath(saveDirPath);

        DownloadTaskManager downloadManager = DownloadTaskManager.getInstance(context);

        DownloadTask task = downloadManager.startDownloadEntitys(newVersion,
                new CompleteListener() {

                    @Override
                    public void onPostExecute(DownloadFileState result) {

                        int state = result.state;

                        // states 1 and 12 mean the file is available for install
                        switch (state) {
                            case 1:
                            case 12:
                                NotificationFactory.createCompleteNotification(context, newVersion);
                                // Rebuilt exactly as in checkUpdate, so a package saved here is
                                // the one a later check finds and installs without downloading
                                // again.
                                String path = saveDirPath + getRemoteFileName(url);
                                // Installation starts only if checkApk accepts the file; otherwise
                                // the user is left with just the completion notification.
                                if (ApplicationManageUtil.checkApk(context, path)) {
                                    DownloadHelper.startInstall(context, path);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

        task.addDownloadTaskPrepareListener(new PrepareListener() {

            @Override
            public void onPreExecute(int prePercentage, long webFileLength) {
                // Seeds the entity with the starting percentage and the server-reported length
                // before the first notification, which is shown without a speed status.
                newVersion.setPercentage(prePercentage);
                newVersion.setWebFileLength(webFileLength);
                NotificationFactory.createDownloadingNotification(context, newVersion, null);

            }
        });
        task.addDownloadTaskProgressUpdateListener(new ProgressUpateListener() {

            @Override
            public boolean onProgressUpdate(int percentage, long durationPeerSecond) {
                String status = DownloadHelper.getSpeed(durationPeerSecond);

                // The percentage is stored on every callback, even when no notification is posted.
                newVersion.setPercentage(percentage);

                // Limits notification refreshes to multiples of five percent: for example 35 posts
                // an update and 36 does not, and a skipped value such as 40 produces no refresh at
                // that step.
                if (percentage % 5 == 0) {
                    NotificationFactory.createDownloadingNotification(context, newVersion, status);
                }
                return true;
            }
        });
    }

}

/*
 * Checks the server for a newer app version and carries out the update. Depending on the result,
 * it installs an APK that is already downloaded, tells the user the app is current, or offers a
 * dialog that starts a download. checkUpdate runs through AsyncTaskEmulate in three steps: a
 * prepare step that shows a progress dialog only when tip is true, a background call to
 * VersionServiceDataFactory, and a post step that dismisses the dialog and interprets the result
 * map. Downloads go through DownloadTaskManager into the preference download folder under the
 * remote file name. They post progress notifications and start the install when the finished file
 * checks out as an APK.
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
import com.garralia.txtw.view.MyProgressDialog;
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
 * 升级处理控制器
 */
public class VersionController {
	/**
	 * Option codes given to showUpdateDialog that choose what the confirm button does; checkUpdate
	 * passes OPTION_START_DOWNLOAD.
	 */
	public static final int OPTION_START_DOWNLOAD = 99;
	public static final int OPTION_START_INSTALL = 100;

	private static final String TAG = VersionController.class.getSimpleName();

	/**
	 * 检查升级
	 * @param context
	 * @param tip : 查询结果提示：true=有提示； false=无提示
	 */
	public void checkUpdate(final Context context, final boolean tip) {
		// Created even when tip is false and also handed to startAsyncTask, but it is only shown
		// in the prepare step when tip is true.
		final ProgressDialog dialog = getProgressDialog(context, null);
		AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
			@Override
			public Void call() {
				if(tip){
					dialog.show();
				}
				return null;
			}
		}, new AsyncTaskEmulate.BackgroundCall<ServerResult<Map<String, Object>>>() {

			@Override
			public ServerResult<Map<String, Object>> call(AsyncTaskEmulate.IProgressListener listener) {
				VersionServiceDataFactory vf = new VersionServiceDataFactory(context);
				return vf.checkUpdate();
			}
		}, new AsyncTaskEmulate.PostCall<ServerResult<Map<String, Object>>>() {

			@Override
			public void handle(ServerResult<Map<String, Object>> result) {
				// Dismissed before any other check, so a null result still closes the dialog.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result == null) {
					return;
				}
				Map<String, Object> resultData = result.getResultData();
				if (result.isSuccess()) {
					// The map must hold an Integer under "ret", because the cast unboxes it into
					// an int.
					int isLatest = (Integer) resultData.get("ret");
					// -38: 服务器返回已是最新版本
					if (isLatest == -38) {
						if(tip) {
							ToastUtil.make(context, R.string.version_is_latest);
						}
						return;
					}
					String localVersionName = ApplicationVersionUtils.getVersionName(context);
					final String versionName = (String) resultData.get("version_code");// 服务器端的版本号
					// path may list several entries separated by ';'. For example "x/y/app.apk;z"
					// gives the link "x/y/app.apk" and the local name "app.apk" inside the
					// download folder.
					String path = (String) resultData.get("path");
					boolean isNeedUpdate = compareVersionName(localVersionName, versionName);
					String saveFileName = AppPreference.getDownloadFolder(context) + getRemoteFileName(path);
					boolean checkFile = ApplicationManageUtil.checkApk(context, saveFileName);
					Log.i(TAG, "isNeedUpdate:" + isNeedUpdate);
					// If a valid APK is already saved and the server version is newer, it installs
					// directly; if the version is not newer, it shows an optional toast; if it is
					// newer but no valid file exists, it offers the download dialog.
					if (checkFile && isNeedUpdate) {
						String savePath = saveFileName;
						DownloadHelper.startInstall(context, savePath);
					} else if (!isNeedUpdate) {
						if(tip) {
							ToastUtil.make(context, R.string.version_is_latest);
						}
					} else {
						String updateDesc = (String) resultData.get("patch_desc");
						showUpdateDialog(OPTION_START_DOWNLOAD, context, versionName, updateDesc, getRemoteDownloadLink(path));
					}
				} else {
					if(tip) {
						ToastUtil.make(context, result.getErrorMessage());
					}
				}
			}
		}, dialog);
	}

	/**
	 * Takes the text after the last '/'; with no slash, lastIndexOf gives -1, so substring(0)
	 * returns the whole link.
	 */
	private String getRemoteFileName(String path) {
		String remoteDownloadLink = getRemoteDownloadLink(path);
		return remoteDownloadLink.substring(remoteDownloadLink.lastIndexOf("/")+1);
	}

	protected String getRemoteDownloadLink(String path) {
		// Without a ';' the split yields a single element, so the whole path is returned.
		return path.split(";")[0];
	}

	protected void showUpdateDialog(final int option, final Context context, final String versionName, final String content, final String url) {
		// We show a dialog to inform user new version published
		DialogFactory.showUpdateDialog(context, "V" + versionName + context.getResources().getString(R.string.version_update_tip), content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only warns when notifications are disabled and then continues, since download
				// progress is reported through notifications.
				if (!NotificationFactory.isNotificationEnabled(context)) {
					ToastUtil.make(context, R.string.str_notification_permission);
				}
				if (option == OPTION_START_INSTALL) {
					// With OPTION_START_INSTALL, url is handed to the installer as the file to
					// install.
					DownloadHelper.startInstall(context, url);
				} else if (option == OPTION_START_DOWNLOAD) {
					String sendloadName = context.getResources().getString(R.string.ApplicationName) + versionName;
					startDownload(context, url, sendloadName, content);
				}
			}
		});
	}

	/**
	 * 进度对话框
	 */
	public static ProgressDialog getProgressDialog(Context context, String tip) {
		if (tip == null) {
			tip = context.getString(R.string.pref_check_update);
		}
		// Returns a MyProgressDialog with the update dialog style.
		return new MyProgressDialog(context, R.style.UpdateCustomDialog);
	}

	/**
	 * 版本号比较
	 *
	 * @param LVName 当前使用的版本号
	 * @param RVName 服务器端的版本号
	 * @return
	 */
	@SuppressWarnings("boxing")
    public boolean compareVersionName(String LVName, String RVName) {
		// A null version on either side counts as "no update needed", which checkUpdate reports as
		// already up to date.
		if (LVName == null || RVName == null) {
			return false;
		}
		// Returns true when an update is needed, which is how checkUpdate reads it.
		return ApplicationVersionUtils.compareVersionName(LVName, RVName);
	}

	private void startDownload(final Context context, final String downloadUrl, final String downloadName, String content) {

		// The folder path is joined to the file name with no separator added, here and in
		// checkUpdate.
		final String saveDirPath = AppPreference.getDownloadFolder(context);

		final DownloadEntity newVersion = new DownloadEntity();
		newVersion.setDisplayName(downloadName);
		newVersion.setUrl(downloadUrl);
		newVersion.setSaveDirPath(saveDirPath);
		// saved under the remote name, the one checkUpdate looks for before offering a download
		newVersion.setSaveFileName(getRemoteFileName(downloadUrl));
		newVersion.setSaveFileDate(System.currentTimeMillis());

		final DownloadTask downloadTask = DownloadTaskManager.getInstance(context).startDownloadEntitys(newVersion, new CompleteListener() {
			@Override
			public void onPostExecute(DownloadFileState result) {
				// 2: 下载完成
				if (result.state == 2) {
					NotificationFactory.createCompleteNotification(context, newVersion);
					// Built the same way as saveFileName in checkUpdate, so a later check finds
					// this file and installs it without downloading again.
					String savePath = saveDirPath + newVersion.getSaveFileName();
					boolean isApk = ApplicationManageUtil.checkApk(context, savePath);
					if (isApk) {
						DownloadHelper.startInstall(context, savePath);
					}
				}
			}
		});

		downloadTask.addDownloadTaskPrepareListener(new PrepareListener() {

			@Override
			public void onPreExecute(int percentage, long webFileLength) {
				// Seeds the percentage and total length, then posts the first downloading
				// notification without a speed.
				newVersion.setPercentage(percentage);
				newVersion.setWebFileLength(webFileLength);
				NotificationFactory.createDownloadingNotification(context, newVersion, null);
			}
		});

		downloadTask.addDownloadTaskProgressUpdateListener(new ProgressUpateListener() {

			@Override
			public boolean onProgressUpdate(int percentage, long rate) {
				String speed = DownloadHelper.getSpeed(rate);
				newVersion.setPercentage(percentage);
				// Refreshes the notification only on multiples of 5: 0, 5 and 10 post an update,
				// while 7 does not.
				if (percentage % 5 == 0) {
					NotificationFactory.createDownloadingNotification(context, newVersion, speed);
				}
				return true;
			}
		});
	}
}

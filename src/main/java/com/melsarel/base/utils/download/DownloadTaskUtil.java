/*
 * Static factories for the listeners a UI attaches to a DownloadTask, plus the tip-text lookup.
 * The progress and prepare listeners write to the entity, and they update a view only while the
 * view's tag still equals the entity URL. The complete listener installs or opens a finished file,
 * shows failures as toasts and then always sends the download-start broadcast. getDownloadTip
 * supplies DownloadTask's status messages by deferring to a DownloadTipInterface set through
 * setDownloadTipInterface.
 */
package com.melsarel.base.utils.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.OpenFilesUtil;
import com.melsarel.base.utils.application.ApplicationManageUtil;
import com.melsarel.base.utils.component.ToastUtil;
import com.melsarel.base.utils.download.interfaces.CompleteListener;
import com.melsarel.base.utils.download.interfaces.DownloadTipInterface;
import com.melsarel.base.utils.download.interfaces.PrepareListener;
import com.melsarel.base.utils.download.interfaces.ProgressUpateListener;

import java.io.File;

public class DownloadTaskUtil {

    protected static final String TAG = DownloadTaskUtil.class.getSimpleName();

    /**
     * Process-wide; while it is unset every tip is the empty string.
     */
    private static DownloadTipInterface mDownloadTipInterface;
	/**
	 * Static and read by every complete listener, so setting it false skips install or open for
	 * all downloads.
	 */
	public static boolean isDownloadedInstall = true;//install the file once it is downloaded

	public static void setDownloadTipInterface(DownloadTipInterface downloadTipInterface) {
		mDownloadTipInterface = downloadTipInterface;
	}

	public static ProgressUpateListener getDownloadFileProgressUpdateListener(
			final DownloadEntity downloadEntity, final ProgressBar progressbar) {
		return new ProgressUpateListener() {

			@Override
			public boolean onProgressUpdate(int percent, long speed) {
				// Views are matched by tag because a reused view may now show another URL;
				// returning false makes DownloadTask drop this listener, while the entity's
				// percentage is updated either way.
				boolean valid =  downloadEntity.getUrl().equals(progressbar.getTag());
				if (valid) {
					progressbar.setProgress(percent);

				}
				downloadEntity.setPercentage(percent);
				return valid;
			}
		};
	}
	public static CompleteListener getDownloadFileCompleteListener(final Context context) {
		return new CompleteListener() {

			@Override
			public void onPostExecute(DownloadFileState downloadFileState) {
				// State 2 is success; any other state is shown as a toast of its message.
				if (downloadFileState.state == 2) {
					if (DownloadTaskUtil.isDownloadedInstall) {
					    boolean isInstallError = false;//set when the downloaded apk is broken
                        // Only .apk files are checked: a corrupt apk is deleted and the install
                        // step is skipped, while other extensions go straight to install or open.
                        if (FileUtil.getExtensionName(downloadFileState.savePath).equals("apk")) {
                            File apkFile = new File(downloadFileState.savePath);
                            if (apkFile.exists()) {
                                if (!ApplicationManageUtil.checkApk(context, downloadFileState.savePath)) {
                                    apkFile.delete();
                                    isInstallError = true;
                                    ToastUtil.ToastLengthShort(context, "\u5b89\u88c5\u5305\u635f\u574f\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d");
                                }
                            }
                        }
                        
                        if (!isInstallError) {
                            try {
                                //use the library installer when it is present, else open the file
                                Class<?> clObjectFactory = Class.forName("com.melsarel.library.util.LibCommonUtil");
                                // Looked up by reflection, so a missing class, a missing method or
                                // an error thrown inside it all fall through to the open-file path
                                // below.
                                Object instance = clObjectFactory.newInstance();
                                java.lang.reflect.Method m = clObjectFactory.getMethod("installApplicationByApkFile", new Class[] { Context.class, String.class });
                                m.invoke(instance, context, new String(downloadFileState.savePath));
                            } catch (Exception e) {
                                Log.e(TAG, e.toString(), e);
                                try {
                                    Intent intent = OpenFilesUtil.openFile(downloadFileState.savePath);
                                    if (intent != null) {
                                        // The flags keep the opened viewer out of history and
                                        // clear activities above it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    }
                                    context.startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    ToastUtil.ToastLengthShort(context, "Unable to open the downloaded file");
                                }
                                
                            }
    					}
					}
				} else {
					Log.d(DownloadTaskManager.class.getSimpleName(), downloadFileState.message);
					ToastUtil.ToastLengthShort(context, downloadFileState.message);
				}
				// Sent after every outcome, success or failure, with flag -2 under
				// BROADCAST_ACTION_FROM_FLAG.
				Intent intentBroadcast = new Intent();
				intentBroadcast.setData(Uri.parse("package://com.xiaode.xiaode"));
                intentBroadcast.setAction(DownloadTask.ACTION_DOWNLOAD_START);
				intentBroadcast.putExtra(DownloadTask.BROADCAST_ACTION_FROM_FLAG, -2);
                context.sendBroadcast(intentBroadcast);
			}
		};
	}

	public static PrepareListener getDownloadFilePrepareListener(final Context mContext, final DownloadEntity download, final TextView tvVelocity) {
		return new PrepareListener() {

			@Override
			public void onPreExecute(int percentage, long length) {
				// The raw length is stored first, then Formatter.formatFileSize turns it into the
				// readable size kept on the entity.
				download.setWebFileLength(length);
				download.setDisplaySize(Formatter.formatFileSize(mContext, length));
				if (download.getUrl().equals(tvVelocity.getTag())) {
				    tvVelocity.setText(download.getDisplaySize());
				}
			}
		};
	}
	
	/**
	 * Returns the interface's text for the status, or an empty string when no interface is set.
	 */
	public static String getDownloadTip(Context mContext, int status) {
		if (mDownloadTipInterface != null) {
			return mDownloadTipInterface.getDownloadTip(mContext, status);
		}
		return "";
	}

}

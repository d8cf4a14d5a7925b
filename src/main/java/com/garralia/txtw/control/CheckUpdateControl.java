package com.garralia.txtw.control;

import android.content.Context;

import com.garralia.txtw.R;
import com.garralia.txtw.factory.CheckUpdateFactory;
import com.garralia.txtw.json.parse.CheckUpdateJsonParse;
import com.garralia.txtw.util.ToastUtil;
import com.melsarel.base.utils.application.ApplicationVersionUtils;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.util.Map;

/**
 * The older settings screen's update check: asks the older server call (CheckUpdateFactory) and
 * offers a newer version with VersionController's dialog and download.
 */
public class CheckUpdateControl extends VersionController {

	/**
	 * @param tip true: also tell when there is no newer version or the check failed
	 */
	@Override
	public void checkUpdate(final Context context, final boolean tip) {
		AsyncTaskEmulate.startAsyncTask(null, new AsyncTaskEmulate.BackgroundCall<Map<String, Object>>() {
			@Override
			public Map<String, Object> call(AsyncTaskEmulate.IProgressListener listener) {
				return new CheckUpdateFactory().checkUpdate(context);
			}
		}, new AsyncTaskEmulate.PostCall<Map<String, Object>>() {
			@Override
			public void handle(Map<String, Object> result) {
				String versionName = (String) result.get(CheckUpdateJsonParse.version_code);
				if (!Integer.valueOf(0).equals(result.get("ret"))) {
					if (tip) {
						ToastUtil.make(context, String.valueOf(result.get("msg")));
					}
				} else if (compareVersionName(ApplicationVersionUtils.getVersionName(context), versionName)) {
					showUpdateDialog(OPTION_START_DOWNLOAD, context, versionName, (String) result.get("msg"),
							getRemoteDownloadLink((String) result.get(CheckUpdateJsonParse.path)));
				} else if (tip) {
					ToastUtil.make(context, R.string.version_is_latest);
				}
			}
		}, null);
	}
}

/*
 * Runs the log-in or log-out report as a background call through AsyncTaskEmulate and handles the
 * result map in the post call. A ret of 0 passes the reply's status to the screen; any other ret
 * shows the reply's msg as a toast.
 */
package com.garralia.txtw.control;

import com.garralia.txtw.factory.CountCenterFactory;
import com.garralia.txtw.json.parse.CountCenterJsonParse;
import com.garralia.txtw.preference.CountCenterPreference;
import com.garralia.txtw.util.ToastUtil;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.util.Map;

/**
 * Reports a log-in (1) or log-out (0) to the server (CountCenterFactory) and hands the state it
 * answers to the account screen.
 */
public class CountCenterControl {

	public void submitLoginout(final CountCenterPreference activity, final int requestStatus) {
		AsyncTaskEmulate.startAsyncTask(null, new AsyncTaskEmulate.BackgroundCall<Map<String, Object>>() {
			@Override
			public Map<String, Object> call(AsyncTaskEmulate.IProgressListener listener) {
				return new CountCenterFactory().submitLoginout(activity, requestStatus);
			}
		}, new AsyncTaskEmulate.PostCall<Map<String, Object>>() {
			@Override
			public void handle(Map<String, Object> result) {
				// Integer.valueOf(0).equals avoids unboxing, so a missing or non-Integer ret
				// counts as failure instead of throwing.
				if (Integer.valueOf(0).equals(result.get("ret"))) {
					activity.submitDataSuccess((Integer) result.get(CountCenterJsonParse.status));
				} else {
					ToastUtil.make(activity, String.valueOf(result.get("msg")));
				}
			}
		}, null);
	}
}

/*
 * Fetches the skin list in a background call, then in the post call passes the parsed list to the
 * screen when ret is 0, or toasts the reply's msg otherwise.
 */
package com.garralia.txtw.control;

import com.garralia.txtw.beans.SkinItem;
import com.garralia.txtw.factory.SkinFactory;
import com.garralia.txtw.json.parse.SkinJsonParse;
import com.garralia.txtw.preference.SkinPreference;
import com.garralia.txtw.util.ToastUtil;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.util.List;
import java.util.Map;

/**
 * Fetches the skins the server offers (SkinFactory) and hands them to the skin screen.
 */
public class SkinControl {

	@SuppressWarnings("unchecked")
	public void getSkins(final SkinPreference activity) {
		AsyncTaskEmulate.startAsyncTask(null, new AsyncTaskEmulate.BackgroundCall<Map<String, Object>>() {
			@Override
			public Map<String, Object> call(AsyncTaskEmulate.IProgressListener listener) {
				return new SkinFactory().getSkins(activity);
			}
		}, new AsyncTaskEmulate.PostCall<Map<String, Object>>() {
			@Override
			public void handle(Map<String, Object> result) {
				// equals tolerates a missing ret, which then counts as failure; if msg is missing
				// too, the toast reads null.
				if (Integer.valueOf(0).equals(result.get("ret"))) {
					// The cast is unchecked, hence the suppression; the parse step must store a
					// List of SkinItem under this key.
					activity.getSkinsSuccess((List<SkinItem>) result.get(SkinJsonParse.list));
				} else {
					ToastUtil.make(activity, String.valueOf(result.get("msg")));
				}
			}
		}, null);
	}
}

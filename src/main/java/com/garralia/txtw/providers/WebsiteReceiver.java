/*
 * Receives broadcasts of the website access result and passes status, url and id to
 * Controller.sendWebsiteAccessStatus. Other actions are ignored, apart from the one-time analytics
 * resume.
 */
package com.garralia.txtw.providers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garralia.txtw.utils.controller.Controller;
import com.melsarel.base.utils.UMengUtil;

public class WebsiteReceiver extends BroadcastReceiver {
	public static final String ACTION_SEND = "com.android.gnw.action.determine_website";
	public static final String EXTRA_SEND_KEYWORDS = "determine_keywords";
	public static final String EXTRA_SEND_URL = "determine_url";
	public static final String EXTRA_SEND_ID = "determine_id";

	public static final String ACTION_RECEIVER_RESULT = "com.garralia.txtw.action.access_result";
	public static final String EXTRA_STATUS_RECEIVER_ID = "access_id";
	public static final String EXTRA_STATUS_RECEIVER_RESULT = "access_status";
	public static final String EXTRA_STATUS_RECEIVER_URL = "access_url";

	/**
	 * Values expected in the access_status extra.
	 */
	public static final String STATUS_OK = "1";
	public static final String STATUS_BAN = "0";
	
	/**
	 * Set after the first onReceive, so UMengUtil.onResume runs once per receiver instance.
	 */
	private boolean isResumeUmeng;
	

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!isResumeUmeng) {
			UMengUtil.onResume(context);
			isResumeUmeng = true;
		}
		String action = intent.getAction();
		if (ACTION_RECEIVER_RESULT.equals(action)) {
			Bundle bundle = intent.getExtras();
			String status = bundle.getString(EXTRA_STATUS_RECEIVER_RESULT);
			String url = bundle.getString(EXTRA_STATUS_RECEIVER_URL);
			// Defaults to 0 when the id extra is missing.
			long id = bundle.getLong(EXTRA_STATUS_RECEIVER_ID,0);
			Controller.getInstance().sendWebsiteAccessStatus(status, url,id);
		}

	}
}

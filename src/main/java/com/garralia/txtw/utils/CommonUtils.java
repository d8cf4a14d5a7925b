/*
 * Static helpers that ask Android for the activity on top of the running task and for an installed
 * package's version name; failures are logged and become empty or null results.
 */
package com.garralia.txtw.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CommonUtils {

	public static String getTopActivity(Context context) {
		try {
			// Returns an empty string rather than null when no top component is found.
			ComponentName cn = getTopComponentName(context);
			if (cn != null) {
				return cn.getClassName();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return "";
	}
	
	public static ComponentName getTopComponentName(Context context) {
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				// Asks for at most one task, the most recent; an empty list or a system refusal
				// throws and ends in null.
				ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
				return runningTaskInfo.topActivity;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 返回指定包名的版本名
	 * 
	 * @param mContext
	 * @param packageName
	 * @return
	 */
	public static String getVersionCode(Context mContext, String packageName) {
		// The result is the package's version name, left empty when the package is not installed.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}

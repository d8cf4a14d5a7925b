/*
 * Reacts to package broadcasts. When one of two listed packages is added, it reloads the displayed
 * web view tag. When this app itself is replaced, it checks the plugin version against the bundled
 * APK names. When the listed child package is removed, it clears the stored white-list and its
 * mode and broadcasts change_white_urls.
 */
package com.garralia.txtw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.FlashPluginUtils;

/**
 * 应用安装广播
 */
public class InstallationReceiver extends BroadcastReceiver {
	private static final String Package_Name_GreenBox_Child = "com.lanveno.lssw.child";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The data string has the form "package:name", and its first 8 characters are cut off to
		// get the bare package name.
		String action = intent.getAction();
		// 去掉 "package:" 前缀
		String packageName = intent.getDataString().substring(8);
	
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
		
			// 判断 如果此应用为指定浏览器，或者是flash插件，则刷新webview
			if (("mobi.mgeek.TunnyBrowser".equals(packageName)
					|| "com.adobe.flashplayer".equals(packageName))) {
				WebViewTagManager mWebViewTagManager = WebViewTagManager.getInstance();
				// getInstance may return null, for example when no browser UI exists, and then
				// nothing is reloaded.
				if(mWebViewTagManager == null){
					return;
				}
				IWebViewTag mTag = mWebViewTagManager.getDisplayTag();
				if(mTag != null){
					mTag.reload();
				}
			}
		}else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)){
			if(context.getPackageName().equals(packageName)){
				//检查flash插件
				FlashPluginUtils.getInstance().checkPluginVersion(
						context, "mobi.mgeek.TunnyBrowser",
						"ApkIDE_lw_browser_2.apk", "ApkIDE_lw_browser_temp.apk");
			}
			
		}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
			if(Package_Name_GreenBox_Child.equals(packageName)){
				// An empty white-list with mode 0 turns white-list filtering off.
				AppPreference.setWhiteWebsite(context, "");
				AppPreference.setWhiteWebsiteMode(context, 0);
				context.sendBroadcast(new Intent("com.garralia.txtw.change_white_urls"));
			}
		}
	}

}

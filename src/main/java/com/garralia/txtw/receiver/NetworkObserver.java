/*
 * Keeps one process-wide flag saying whether the network works without a Wi-Fi portal login. A
 * connectivity broadcast calls refresh(), which probes on a new thread; syncRefresh() probes on
 * the caller's thread, and isPingOk() returns the last result.
 */
package com.garralia.txtw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.NetWorkUtil;

public class NetworkObserver extends BroadcastReceiver {
	/**
	 * Starts true, so readers see success until the first probe finishes; volatile makes the probe
	 * thread's write visible to readers on other threads.
	 */
	private static volatile boolean isPingOk = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			refresh();
		}
	}

	public static void refresh() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				isPingOk = !NetWorkUtil.isWifiSetPortal();
				Log.d("ValidateFilter",
						"\u93c7\u5b58\u67caip" + isPingOk);
			}
		});
		thread.setPriority(8);
		thread.start();
	}

	public static void syncRefresh() {
		isPingOk = !NetWorkUtil.isWifiSetPortal();
	}

	public static boolean isPingOk() {
		return isPingOk;
	}
}

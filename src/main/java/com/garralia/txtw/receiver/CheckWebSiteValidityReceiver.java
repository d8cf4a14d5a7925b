/*
 * Decides whether a URL may be opened and reports "1" (allowed), "0" (banned) or "2" (check error)
 * to an ICheckResult callback. checkWebSiteValidity queues each request under a unique id. It then
 * sends the request over an AIDL link when one is connected, otherwise broadcasts it to an
 * installed filter app, otherwise asks the server on a background Executable. Broadcast replies
 * reach onReceive and are matched by id. The AIDL and broadcast paths also arm a 30-second timer
 * that reports error if nothing arrives first. All outcomes end in handleCheckResult, which drops
 * the entry and skips aborted requests.
 */
package com.garralia.txtw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.garralia.txtw.factory.checkWebSiteValidityFactory;
import com.garralia.txtw.interfaces.ICheckResult;
import com.garralia.txtw.json.parse.CheckWebSiteValidityJsonParse;
import com.garralia.txtw.util.AIDLUtil;
import com.garralia.txtw.util.thread.Executable;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.httputil.JsonUtils;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckWebSiteValidityReceiver extends BroadcastReceiver{
	
	private static final String TAG = CheckWebSiteValidityReceiver.class.getSimpleName();
	
	/**
	 * Milliseconds before the AIDL and broadcast paths give up with result "2".
	 */
	private static final int DEFAULT_TIME_OUT = 30000;
	
    private static final String ACTION_SEND = "com.android.gnw.action.determine_website";
    // 发送给过滤程序的URL
    private static final String EXTRA_SEND_URL = "determine_url";
    // 发送给过滤程序的ID
    private static final String EXTRA_SEND_ID = "determine_id";
    // 发送给过滤程序的keywords
    private static final String EXTRA_SEND_KEYWORDS = "determine_keywords";
    // 过滤程序返回广播Action
    public static final String ACTION_RECEIVER_RESULT = "com.garralia.txtw.action.access_result";

    /**过滤程序判断URL网址是否可访问广播，EXTRA_STATUS返回参数*/
	// 是否可访问
	public static final String EXTRA_RESULT_CODE = "access_status";
	// 返回URL
	public static final String EXTRA_RESULT_URL = "access_url";
	public static final String EXTRA_RESULT_ID = "access_id";
	
	public static final String RESULT_OK = "1";
	public static final String RESULT_BAN = "0";
	public static final String RESULT_CHECK_ERROR = "2";
	
	public static final String FORBIDDEN_PAGE = "http://com.melsarel.browser.forbidden";
	
	private Context mContext;
	
	/**
	 * Pending requests by id. Reply, timeout and abort each remove the entry, so whichever comes
	 * first wins and any later one finds nothing.
	 */
	private LongSparseArray<ValidateParams> mRequestQueues = new LongSparseArray<ValidateParams>();
	
	/**
	 * destory cancels and nulls this timer, and checkWebSiteValidity recreates it when it is null.
	 */
	private Timer mTimer = new Timer();
	
	/**
	 * Timeouts and broadcast results are posted here so that they reach handleCheckResult on the
	 * main thread.
	 */
	public Handler mHandler= new Handler(Looper.getMainLooper());
	
	/**
	 * Registers itself on construction; destory unregisters it.
	 */
	public CheckWebSiteValidityReceiver(Context context) {
		mContext = context.getApplicationContext();
		mContext.registerReceiver(this, new IntentFilter(ACTION_RECEIVER_RESULT));
	}
	
	/**
	 * Returns whether any receiver handles ACTION_SEND, with the first one's package name, or an
	 * empty string when there is none.
	 */
	private Pair<Boolean, String> hasTxtwFilter() {
		// 广播检查
		Intent resultIntent = new Intent(ACTION_SEND);
		PackageManager pm = mContext.getPackageManager();
		// 检查是否有过滤包可处理
		List<ResolveInfo> infos = pm.queryBroadcastReceivers(resultIntent,
				PackageManager.GET_RECEIVERS);
		// A null query result counts as zero receivers.
		boolean modelResult = (infos != null ? infos.size() : 0) > 0 ? true : false;
		return Pair.create(modelResult, modelResult ? infos.get(0).activityInfo.packageName : "");
	}
	
	/**
	 * Marks every pending request aborted and cancels running executors, so late results are
	 * dropped. Because it nulls the timer and unregisters the receiver, a second call would throw.
	 */
	public void destory() {
		for (int index = 0; index < mRequestQueues.size(); index++) {
			ValidateParams params = mRequestQueues.valueAt(index);
			if (params.executor != null) {
				params.executor.cancel();
			}
			params.abort = true;
		}
		mRequestQueues.clear();
		mTimer.cancel();
		mTimer.purge();
		mTimer = null;
		mContext.unregisterReceiver(this);
	}
	
	/**
	 * Finds the first pending request whose callback is this very instance, cancels it and removes
	 * it, then returns its URL, or null when none matches. Other requests with the same callback
	 * stay queued.
	 */
	public String abortCheck(ICheckResult callback) {
		String url = null;
		int index = 0;
		for (index = 0; index < mRequestQueues.size(); index++) {
			ValidateParams params = mRequestQueues.valueAt(index);
			if (params.callback.get() == callback) {
				if (params.executor != null) {
					params.executor.cancel();
				}
				params.abort = true;
				url = params.url;
				break;
			}
		}
		// With no match the loop ends at index == size, so nothing is removed.
		if (index < mRequestQueues.size()) {
			mRequestQueues.removeAt(index);
		}
		return url;
	}
	
	/**
	 * 检查url有效性
	 * @param url 待检查的URL
	 */
	public void checkWebSiteValidity(String url, String keyword, ICheckResult callback) {
		/**构造一个该次访问参数对象*/
		ValidateParams params = new ValidateParams();
		
		params.keyword = keyword;
		params.url = url;
		// 设置访问id
		params.id = System.currentTimeMillis();
		// The id starts at the current time in milliseconds and is bumped until free; two calls in
		// the same millisecond get t and t+1.
		while (mRequestQueues.indexOfKey(params.id) >= 0) {
			params.id++;
		}
		// Held softly, so the callback may be collected; its result is then silently dropped.
		params.callback = new SoftReference<ICheckResult>(callback);
		
		// Queued before any path runs, so a reply or timeout can find it by id.
		mRequestQueues.put(params.id, params);
		Log.i(TAG, "check url:" + url);
		if (AIDLUtil.getInstance().isAIDLConnected()) {
			try {
				if (mTimer == null) {
					mTimer = new Timer();
				}
				// The timeout is armed before sending; if send throws, the error is only logged
				// and the timeout reports "2" after 30 seconds.
				mTimer.schedule(getTxtwFilterTimeout(params.id), DEFAULT_TIME_OUT);
				String sendParam = JsonUtils.creatCheckUrlJson(params.url, params.id);
				AIDLUtil.getInstance().send("intercept_url", sendParam);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return;
		}
		Intent resultIntent = new Intent(ACTION_SEND);
		PackageManager pm = mContext.getPackageManager();
		// 检查是否有过滤包可处理
		List<ResolveInfo> infos = pm.queryBroadcastReceivers(resultIntent,
				PackageManager.GET_RECEIVERS);
		boolean modelResult = (infos != null ? infos.size() : 0) > 0 ? true : false;
		if (modelResult) {
			Log.i(TAG, "hasTxtwFilter");
			// 发出广播
			Intent intent = new Intent(ACTION_SEND);
			intent.putExtra(EXTRA_SEND_URL, params.url);
			intent.putExtra(EXTRA_SEND_ID, params.id);
			// On API levels above N the intent is made explicit by targeting the first resolved
			// receiver's package.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                intent.setPackage(infos.get(0).activityInfo.packageName);
            }
			if (!TextUtils.isEmpty(params.keyword)) {
				intent.putExtra(EXTRA_SEND_KEYWORDS, params.keyword);
			}
			mContext.sendBroadcast(intent);
			if (mTimer == null) {
				mTimer = new Timer();
			}
			mTimer.schedule(getTxtwFilterTimeout(params.id), DEFAULT_TIME_OUT);
		} else {
			// With no filter app, a failed ping allows the URL at once and reports it
			// synchronously on the calling thread.
			boolean isNetworkOk = NetworkObserver.isPingOk();
			if (!isNetworkOk) {
				// 网络不通时直接放行
				params.resultCode = RESULT_OK;
				handleCheckResult(params);
				return;
			}
			// onRun performs the server query with the request as args[0]; postResult maps its
			// outcome to a result code.
			params.executor = 
				new Executable<ValidateParams>(params) {
					@Override
					public void postResult(ValidateParams params) {
						String result = RESULT_CHECK_ERROR;
						// Cleared so that a later abort or destory does not cancel a finished
						// task.
						params.executor = null;
						// Success with data true gives "1", success with data false gives "0", and
						// anything else, such as a failed request or null data, gives "2".
						if(params.serverResult.isSuccess() && params.serverResult.getResultData() != null && (Boolean) params.serverResult.getResultData()){
							result = RESULT_OK;
						}else if(params.serverResult.isSuccess() && params.serverResult.getResultData() != null && !(Boolean) params.serverResult.getResultData()){
							result = RESULT_BAN;
						}else{ //失败
							result = RESULT_CHECK_ERROR;
						}
						params.resultCode = result;
						handleCheckResult(params);
					};
					@Override
					public ValidateParams onRun(Object... args) {
						ValidateParams params = (ValidateParams) args[0];
						checkWebSiteValidityFactory factory = new checkWebSiteValidityFactory(mContext);
						params.serverResult = (CheckWebSiteValidityJsonParse) factory.checkValidity(params.url);
						return params;
					};
				};
			params.executor.start(null);
		}
	}
	
	/**
	 * The task runs on the timer thread and posts to the main handler. If the id was already
	 * answered or aborted it does nothing; otherwise it reports "2" with a successful result whose
	 * data is false.
	 */
	private TimerTask getTxtwFilterTimeout(final long id) {
		return new TimerTask() {
			
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						final ValidateParams params = mRequestQueues.get(id);
						mRequestQueues.remove(id);
						if (params == null || params.abort) {
							return;
						}
						// Built only as a result holder; parse is never called, so code 0 is set
						// by hand and isSuccess is true.
						CheckWebSiteValidityJsonParse serverResult = new CheckWebSiteValidityJsonParse(mContext, null, 2);
						serverResult.setResultCode(0);
						serverResult.setResultData(false);
						params.serverResult = serverResult;
						params.resultCode = RESULT_CHECK_ERROR;
						handleCheckResult(params);
					}
				});
			}
		};
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVER_RESULT.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			// 1: 可访问,0: 不可访问
			Object obj = bundle.get(EXTRA_RESULT_CODE);
			// access_status may arrive as an Integer or a String; any other type leaves the code
			// null and yields "2".
			String resultCode = null;
			if(obj != null){
				if(obj instanceof Integer){
					resultCode = String.valueOf(obj);
				}else if(obj instanceof String){
					resultCode = (String) obj;
				}
			}
			
			// A missing id defaults to 0, which cannot match a queued id because ids start from
			// the current time in milliseconds, so the reply is dropped.
			long id = bundle.getLong(EXTRA_RESULT_ID, 0);
			// 根据验证ID，在要验证的map中取得该验证信息
			final ValidateParams params = mRequestQueues.get(id);
			mRequestQueues.remove(id);
			if (params == null) {
				return;
			}
			String result = RESULT_CHECK_ERROR;
			// Empty gives "2" and "0" gives "0"; any other value, such as "1" or "3", counts as
			// allowed.
			if (TextUtils.isEmpty(resultCode)) {
				result = RESULT_CHECK_ERROR;
			} else if (RESULT_BAN.equals(resultCode)) {
				result = RESULT_BAN;
			} else {
				// "access_status" 为 1 或 其它
				result = RESULT_OK;
			}
			// 设置结果
			params.resultCode = result;
			// 设置结果
			CheckWebSiteValidityJsonParse serverResult = new CheckWebSiteValidityJsonParse(context, null, 2);
			serverResult.setResultCode(0);
			// The data is true only for exactly "1", so "3" reports "1" while the data is false.
			serverResult.setResultData(RESULT_OK.equals(resultCode));
			params.serverResult = serverResult;
			
			// The entry is already removed, so the removal inside handleCheckResult is a no-op
			// here.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					handleCheckResult(params);
				}
			});
		}
	}
	
	private void handleCheckResult(ValidateParams params) {
		if (params == null) {
			return;
		}
		// Removing first ensures a late timeout or reply for the same id finds nothing.
		mRequestQueues.remove(params.id);
		if (params.abort) {
			return;
		}
		// Null when the soft reference was cleared; the result is then only logged.
		ICheckResult callback = params.callback.get();
		Log.i(TAG, "handleCheckResult:" + params.url + " ========== " + params.resultCode);
		if (callback != null) {
			callback.onCheckResult(params.url, params.resultCode);
		}
	}
	

	/**
	 * State for one check. abort is set by abortCheck or destory and is tested before the callback
	 * runs.
	 */
	private class ValidateParams {
		
		private long id;
		private String resultCode;
		private String url;
		private String keyword;
		private boolean abort;
		private SoftReference<ICheckResult> callback;
		private CheckWebSiteValidityJsonParse serverResult;
		private Executable<ValidateParams> executor;
	}
}

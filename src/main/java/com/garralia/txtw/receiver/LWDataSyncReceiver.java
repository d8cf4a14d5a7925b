/*
 * Exchanges data with a guard app over broadcasts. sendDataRequestBroadcast asks it for the
 * white-list and the user info, and onReceive stores its replies in AppPreference. A white-list
 * reply saves the mode (1 on, 0 off, default 0) and the URL string, sets the static needRefresh
 * flag and broadcasts change_white_urls. A user-info reply saves the device id, and when user name
 * or device id is empty it clears the white-list and turns the mode off. Each reply is also
 * written to a log through FileUtil.
 */
package com.garralia.txtw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garralia.txtw.util.AppPreference;
import com.melsarel.base.utils.FileUtil;

public class LWDataSyncReceiver extends BroadcastReceiver {

	private static final String TAG = LWDataSyncReceiver.class.getSimpleName();
	
	private static final String ACTION_LSSW_SEND = "com.pelmetia.txtw.action.USER_INFO_RESPONSE";
	//用户信息请求
	private static final String ACTION_USER_INFO_REQUEST = "com.pelmetia.txtw.action.USER_INFO_REQUEST";
	private static final String EXTRA_DEVICE_ID = "device_id";
	private static final String EXTRA_ACCOUNT = "username";

	/**发送广播给守护应用，查询白名单模式*/
	public static final String ACTION_REQUEST_QUERY_WHITE_URLS = "com.android.gnw.action.request_query_white_urls";
	/**守护应用返回白名单信息广播*/
	public static final String ACTION_QUERY_WHITE_URLS = "com.garralia.txtw.action.response_query_white_urls";
	
	/** 白名单内容*/
	private static final String EXTRA_WHITE_URLS = "extra_white_urls";
	/** 白名单模式*/
	private static final String EXTRA_WHITE_MODE = "extra_white_mode";
	/**
	 * 是否需要刷新
	 */
	public static boolean needRefresh;


	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_QUERY_WHITE_URLS.equals(intent.getAction())) {
			String urlsStr = intent.getStringExtra(EXTRA_WHITE_URLS);
			//白名单模式 1:开启 0： 关闭
			int mode = intent.getIntExtra(EXTRA_WHITE_MODE, 0);
			// The mode and URLs are saved before the change broadcast so that listeners read the
			// new values.
			AppPreference.setWhiteWebsiteMode(context, mode);
			AppPreference.setWhiteWebsite(context, urlsStr);
			// Only ever set to true in this class; other code has to reset it.
			needRefresh = true;
			context.sendBroadcast(new Intent("com.garralia.txtw.change_white_urls"));
			FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "孩子端白名单是否开启:" + mode, true);
		}else if(ACTION_LSSW_SEND.equals(intent.getAction())){
			String username = intent.getStringExtra(EXTRA_ACCOUNT);
			String deviceID = intent.getStringExtra(EXTRA_DEVICE_ID);
			// The device id is stored before the check, so an empty or null id overwrites the
			// saved one.
			AppPreference.setDeviceID(context,deviceID);
			if(TextUtils.isEmpty(username) || TextUtils.isEmpty(deviceID)){
				// Without both a user name and a device id, the white-list is cleared and its mode
				// turned off.
				AppPreference.setWhiteWebsite(context,null);
				AppPreference.setWhiteWebsiteMode(context, 0);
				context.sendBroadcast(new Intent("com.garralia.txtw.change_white_urls"));
				
			}
			
			FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "获取到孩子信息", true);
		}
	}
	
	 /**
     * 发送广播给守护应用请求必要数据
     *
     * @param   context  应用上下文
     */
    public static void sendDataRequestBroadcast(Context context) {
        //发送获取白名单参数
    	
        Intent whiteUrisRequestIntent = new Intent(
                ACTION_REQUEST_QUERY_WHITE_URLS); 
        // Two independent requests; their answers arrive as ACTION_QUERY_WHITE_URLS and
        // ACTION_LSSW_SEND in onReceive.
        context.sendBroadcast(whiteUrisRequestIntent);
        //发送用户信息获取参数
        
        Intent userInfoRequestIntent = new Intent(
        		ACTION_USER_INFO_REQUEST);
        context.sendBroadcast(userInfoRequestIntent);
    }
    
    
    /**
     * Broadcasts that a page was blocked by white-list mode.
     */
    public static void sendWhiteUrlModeForbiddenCast(Context context){
    	context.sendBroadcast(new Intent("com.garralia.txtw.forbidden_by_white_urls"));
    }

}

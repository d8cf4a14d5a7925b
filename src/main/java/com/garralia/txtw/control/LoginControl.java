/*
 * Connects to the interface center through LoginFactory and saves the returned token to shared
 * preferences when the reply's ret is 0. connectInterface wraps this into a boolean and logs
 * success to the SD card.
 */
package com.garralia.txtw.control;

import android.content.Context;

import com.garralia.txtw.factory.LoginFactory;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.httputil.ConstantSharedPreference;
import com.melsarel.base.utils.httputil.RetStatus;

import java.util.Map;

/**
 * 用户登录验证类
 * 
 */
public class LoginControl {

	private static final String TAG = LoginControl.class.getSimpleName();

	public boolean connectInterface(Context context) {
		boolean result = true;
		// Passes an empty type string; success here is judged by RetStatus, not by the ret check
		// below.
		Map<String, Object> maps = connectInterfaceCenter(context, "");
		if (RetStatus.isAccessServiceSucess(maps)) {
			FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "连接接口中心成功", true);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 连接接口中心
	 * 
	 * @param context
	 *            上下文
	 * @param omeType
	 * @return
	 */
	public Map<String, Object> connectInterfaceCenter(Context context,String omeType) {
		LoginFactory loginFactory = new LoginFactory();
		Map<String, Object> maps = loginFactory.connect(context,omeType);
		// ret 为 0 表示成功
		if (Integer.parseInt(maps.get("ret").toString()) == 0) {
			String accessToken = maps.get("token").toString();
			// 连接访问中心成功,存储token
			ConstantSharedPreference
					.setTokenStringValue(context, accessToken);
		}
		return maps;
	}

}

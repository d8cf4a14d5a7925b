/*
 * Sends POST requests through HttpUtils after making sure the client has an encryption key and a
 * session token. downloadServiceDataByFunction is the entry point: it creates and stores a key
 * when the stored one is empty. If no token is held in HttpUtils.token or in preferences, it then
 * runs connectInterfaceCenter, which posts the key to the fixed connect address and saves the
 * returned token. Only after that does it send the caller's own request.
 */
package com.garralia.txtw.utils;

import android.content.Context;

import com.garralia.txtw.json.parse.InterfaceCenterJsonParse;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.httputil.ConstantSharedPreference;
import com.melsarel.base.utils.httputil.HttpUtils;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务交互
 */
public class AbstractServiceInteraction {
	private final String URL = "http://ic.browser.example:80/system/connect";

	/**
	 * 调用服务器通过统一调用的方式
	 * 
	 * @param context
	 * @param intefaceUrl
	 *            接口地址
	 * @param params
	 *            请求到服务器的参数
	 * @param contentType
	 *            请求内容类型
	 * @return 请求结果，失败时为null
	 */
	public Object downloadServiceDataByFunction(Context context,
			String intefaceUrl, Map<String, Object> params, int contentType) {

		// Stays null when any step throws, including the connect step, so the caller gets null and
		// its request is not sent.
		RetObj retObj = null;
		try {
			// The key is made first, so that the connect below hands it to the server.
			if (ConstantSharedPreference.getPasswordCryptkey(context)
					.equals("")) {
				// 生成密钥
				ConstantSharedPreference.setPasswordCryptkey(context, StringUtil
						.toHex());
			}
			// A token either in memory or in preferences is enough to skip connecting; connecting
			// is also skipped when the caller is itself calling the connect endpoint.
			if (StringUtil.isEmpty(HttpUtils.token)
					&& StringUtil.isEmpty(ConstantSharedPreference
							.getTokenStringValue(context))) {
				// 连接接口中心
				if (!intefaceUrl.contains("/system/connect")) {
					connectInterfaceCenter(context);
				}
			}
			// 连接（POST提交）
			retObj = HttpUtils.conn(intefaceUrl, params, context, contentType,
					60000, 60000, 3, "POST");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retObj;
	}

	/**
	 * 客户端连接到接口中心
	 */
	private void connectInterfaceCenter(Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("serial_no", "sn-android-client");// 客户端唯一标识
		params.put("oem_type", "");// OEM标识
		// API通讯数据加密密钥
		params.put("key", ConstantSharedPreference
				.getPasswordCryptkey(context));
		// 连接（POST提交）
		RetObj retObj = HttpUtils.conn(URL, params, context, 0,
				60000, 60000, 3, "POST");
		// State 0 means the request went through; the token is saved only when the parsed body
		// also has ret 0, otherwise nothing is stored and the next call tries to connect again.
		if (retObj.getState() == 0) {
			// 成功时解析json结果
			InterfaceCenterJsonParse interfaceCenterJsonParse = new InterfaceCenterJsonParse();
			// 连接成功之后返回的消息
			Map<String, Object> connectResultMap = interfaceCenterJsonParse
					.connectJsonParse(retObj);
			if (Integer.parseInt(connectResultMap.get("ret").toString()) == 0) {
				String token = connectResultMap.get("token").toString();
				// 保存令牌
				ConstantSharedPreference.setTokenStringValue(context, token);
			}
		} else {
			// 解析异常信息
			InterfaceCenterJsonParse interfaceCenterJsonParse = new InterfaceCenterJsonParse();
			interfaceCenterJsonParse.exceptionMessage(retObj);
		}
	}
}

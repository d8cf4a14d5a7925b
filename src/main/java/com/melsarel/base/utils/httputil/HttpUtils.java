package com.melsarel.base.utils.httputil;

import android.content.Context;

import com.melsarel.base.utils.NetWorkUtil;

import java.util.Map;

/** one request through BaseHttpUtils with the stored session; never null */
public class HttpUtils extends BaseHttpUtils {

	public static RetObj conn(String url, Map<String, Object> params, Context context, int contentType,
			int connTimeout, int readTimeout, int retry, String method) {
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			RetObj retObj = new RetObj();
			retObj.setState(2);
			retObj.setMsg(HttpTipUtil.getMessage(2));
			return retObj;
		}
		token = ConstantSharedPreference.getTokenStringValue(context);
		passwordCryptkey = ConstantSharedPreference.getPasswordCryptkey(context);
		HttpUtils http = new HttpUtils();
		if (!POST.equals(method) && params != null && !params.isEmpty()) {
			try {
				url += (url.contains("?") ? "&" : "?") + http.prepareParam(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return http.baseConn(url, params, context, contentType, connTimeout, readTimeout, retry, method,
				passwordCryptkey, token);
	}
}

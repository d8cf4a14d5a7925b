package com.melsarel.base.utils.httputil;

import android.content.Context;

import com.melsarel.base.utils.NetWorkUtil;

import java.util.Map;

/** one request through BaseHttpUtils with the stored session; never null, its state one of 0, 2-6 */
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
		RetObj retObj = http.baseConn(url, params, context, contentType, connTimeout, readTimeout, retry, method,
				passwordCryptkey, token);
		// refused connection (8), undecryptable body (7) or an HTTP error code: a service error for the callers
		if (retObj.getState() > 6) {
			retObj.setState(6);
			retObj.setMsg(HttpTipUtil.getMessage(6));
		}
		return retObj;
	}
}

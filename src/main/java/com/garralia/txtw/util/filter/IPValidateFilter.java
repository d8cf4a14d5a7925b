package com.garralia.txtw.util.filter;

import android.text.TextUtils;

import com.garralia.txtw.receiver.NetworkObserver;
import com.garralia.txtw.util.UrlUtil;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.Log;

public class IPValidateFilter implements ValidateFilter {

	private final String http = "http://";
	private final String https = "https://";

	@Override
	public boolean valid(String link) {
		Log.d(TAG, "IP过滤器开始执行 -----> " + link);
		// 异常时默认拦截
		boolean s = true;
		// Any exception in this block skips every assignment to s and so leaves the link blocked,
		// for example a non-numeric part or more than four dot-separated parts during the octet
		// comparison.
		try {
			if (NetworkObserver.isPingOk()) {
				// 判断是不是ip格式的链接
				String url = UrlUtil.ipFormat(link);
				if (!TextUtils.isEmpty(url)) {
					if (url.startsWith(http)) {
						url = url.substring(url.indexOf(http) + http.length());
					}
					if (url.startsWith(https)) {
						url = url.substring(url.indexOf(https) + https.length());
					}
					// 如果是以/结尾需要去掉
					s = schoolInnerNetwork(url.endsWith("/") ? url.substring(
							0, url.length() - 1) : url);
				} else {
					Log.d(TAG, "不是IP格式, 执行过滤");
					s = true;
				}
			} else {
				Log.d(TAG, "无网不拦截");
				s = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "过滤器异常:" + e.getMessage());
		}finally{
			FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "IP过滤器执行结果:" + (s ? "拦截" : "不拦截"),true);
		}
		return s;
	}

	/**
	 * 在此ip范围内返回false,标识不拦截<br>
	 * 在以外返回true,标识拦截
	 */
	private boolean schoolInnerNetwork(String ip) {
		String arrs[] = ip.split("\\.");
		boolean s = false;
		// A类网址范围
		if (inRange(arrs, "10.0.0.0".split("\\."),
				"10.255.255.255".split("\\."))) {
			Log.d(TAG, "在区间：" + "10.0.0.0" + " ---> " + "10.255.255.255");
			s = false;
		} else if (inRange(arrs, "172.16.0.0".split("\\."),
				"172.31.255.255".split("\\."))) {
			Log.d(TAG, "在区间：" + "172.16.0.0" + " ---> " + "172.31.255.255");
			s = false;
		}
		// 其他范围全部拦截
		else {
			s = true;
			FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "不在ip过滤范围内:" + ip,true);
		}
		return s;
	}

	private boolean inRange(String[] src, String[] leftLimit,
			String[] rightLimit) {
		for (int i = 0; i < src.length; i++) {
			String item = src[i];
			if (Integer.valueOf(item) >= Integer.valueOf(leftLimit[i])
					&& Integer.valueOf(item) <= Integer.valueOf(rightLimit[i])) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

}

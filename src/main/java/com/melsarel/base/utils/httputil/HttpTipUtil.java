/*
 * Maps request state codes 0 to 8 to fixed Chinese messages; any other code, such as an HTTP
 * status, gets a generic server-error text with the number appended.
 */
package com.melsarel.base.utils.httputil;

/** user text for the states of RetObj */
public class HttpTipUtil {

	public static String getMessage(int state) {
		switch (state) {
		case 0: return "请求成功";
		case 1: return "请求失败";
		case 2: return "网络连接不可用，请检查网络设置";
		case 3: return "连接服务器超时";
		case 4: return "服务器响应超时";
		case 5: return "服务器没有返回数据";
		case 6: return "服务异常，请稍后再试";
		case 7: return "数据解析失败";
		case 8: return "无法连接服务器";
		default: return "服务器返回错误：" + state;
		}
	}
}

/*
 * Defines eight plain int result codes, 0 to 7, for HTTP request outcomes, with success as 0 and
 * every failure kind nonzero.
 */
package com.melsarel.base.utils.httputil;

public class HttpRetStatus {
	
	/**http请求返回值0表成功，1表示失败,2表示网络连接不可用，3表示网络请求失败，4表示网络请求超时,5表示未请求下来相应实体
	 * 6表示服务异常,7表示解析结果出现异常*/
	public static final int Success = 0;
	public static final int Fail = 1;
	public static final int NetFail = 2;
	public static final int ServiceFail = 3;
	public static final int SocketTimeOut = 4;
	public static final int ServiceRetNull = 5;
	public static final int ServiceException = 6;
	public static final int DataParseFail = 7;
	
}

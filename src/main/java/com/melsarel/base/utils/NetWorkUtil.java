/*
 * Reads and changes the device's network state through Android system services. Local checks use
 * the active NetworkInfo; getNetType maps it to 1 for Wi-Fi, 2 for mobile and -1 otherwise, and
 * BestNetConnection uses that code to open a direct or proxied HttpURLConnection. Mobile data is
 * read and switched by reflection, on TelephonyManager when OsVersionUtil reports API level 21 or
 * above and on ConnectivityManager below it. isWifiSetPortal and the no-argument
 * isNetworkAvailable make real HTTP requests with 10-second timeouts, so they block the calling
 * thread.
 */
package com.melsarel.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class NetWorkUtil {

	private static final String TAG = "NetWorkUtil";
	private static final String CMWAP = "cmwap";
	private static final String CTWAP = "ctwap";
	private static final String CTC = "ctc";
	private static final String UNIWAP = "uniwap";
	private static final String WAP_3G = "3gwap";
	private static final String setMobileDataEnabled = "setMobileDataEnabled";
	private static final String getMobileDataEnabled = "getMobileDataEnabled";

	/**
	 * True only for the CONNECTED state; other states are logged at verbose level and give false,
	 * as do a missing manager, no active network or any exception.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean bisConnFlag = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);				
			if (conManager != null) {
				NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
				if (networkInfo != null) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						Log.v(TAG, "NetworkInfo.State.CONNECTED");
						bisConnFlag = true;
					} else if (networkInfo.getState() == NetworkInfo.State.CONNECTING) {
						Log.v(TAG, "NetworkInfo.State.CONNECTING");
					} else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
						Log.v(TAG, "NetworkInfo.State.DISCONNECTED");
					} else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTING) {
						Log.v(TAG, "NetworkInfo.State.DISCONNECTING");
					} else if (networkInfo.getState() == NetworkInfo.State.SUSPENDED) {
						Log.v(TAG, "NetworkInfo.State.SUSPENDED");
					} else if (networkInfo.getState() == NetworkInfo.State.UNKNOWN) {
						Log.v(TAG, "NetworkInfo.State.UNKNOWN");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bisConnFlag;

	}
	public static boolean getWifiEnabled (Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * The getter name and the manager it runs on follow the same API-level split as
	 * setMobileNetworkState; a missing method, a refused call or a null result that cannot unbox
	 * all end as false.
	 */
	public static boolean getMobileDataEnabled(Context context) {
		try {
			if (OsVersionUtil.isAndroid5Top()) {
				return (Boolean)(ReflectUtil.invokeMethod(getTelephonyManager(context), NetWorkUtil.getDataEnabled,
						new Class[]{}, new Object[]{}));
			} else {
				return (Boolean)(ReflectUtil.invokeMethod(getConnectivityManager(context), 
						NetWorkUtil.getMobileDataEnabled, 
						new Class[]{}, new Object[]{}));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns an unconnected HttpURLConnection for url, or null; the caller connects and
	 * disconnects it. On Wi-Fi, and on other networks with no default proxy host, the URL is
	 * opened directly.
	 */
	public static HttpURLConnection BestNetConnection(Context context,
			String url) {
		HttpURLConnection connUrl = null;
		try {
			// 1 表示wifi网络
			if (getNetType(context) == 1) {
				URL requestUrl = new URL(url);
				connUrl = (HttpURLConnection) requestUrl.openConnection();
			} else {
				String proxyhost = Proxy.getDefaultHost();
				if(proxyhost != null){
				URL requestUrl = new URL(url);
				
					// For the first fixed proxy address the request is rebuilt for that host with
					// the same protocol and path-plus-query, and the original authority goes into
					// an X-Online-Host header; for an authority such as host:8080 the port travels
					// only in the header, since the rebuilt URL uses the protocol's default port.
					if (proxyhost.equals("10.0.0.172")) {
						String onlineHost = requestUrl.getAuthority();
						requestUrl = new URL(requestUrl.getProtocol(), "10.0.0.172", requestUrl.getFile());
						connUrl = (HttpURLConnection) requestUrl
								.openConnection();
						connUrl.setRequestProperty("X-Online-Host", onlineHost);
					} else if (proxyhost.equals("10.0.0.172")) {
						java.net.Proxy proxy = null;
						InetSocketAddress p = new InetSocketAddress(
								"10.0.0.172", 80);
						java.net.Proxy.Type type = java.net.Proxy.Type
								.valueOf(requestUrl.getProtocol().toUpperCase());
						proxy = new java.net.Proxy(type, p);
						connUrl = (HttpURLConnection) requestUrl
								.openConnection(proxy);
					} else if (proxyhost.equals("10.0.0.200")) {
						// The second fixed address is used as an HTTP proxy on port 80 while the
						// URL stays unchanged; any other proxy host matches no branch and leaves
						// connUrl null.
						java.net.Proxy proxy = null;
						InetSocketAddress p = new InetSocketAddress(
								"10.0.0.200", 80);
						java.net.Proxy.Type type = java.net.Proxy.Type.HTTP;
						proxy = new java.net.Proxy(type, p);
						connUrl = (HttpURLConnection) requestUrl
								.openConnection(proxy);
					}
				}else{
					URL requestUrl = new URL(url);
					connUrl = (HttpURLConnection) requestUrl.openConnection();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connUrl;
	}

	/**
	 * Gives "no" when there is no available active network; otherwise whatever getExtraInfo
	 * reports for that network.
	 */
	public static String getCurrentApnInUse(Context context) {
		String apnInUse = "no";
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				apnInUse = networkInfo.getExtraInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apnInUse;
	}

	/**
	 * @return 1 wifi, 2 移动网络, -1 其他或无网络
	 */
	public static int getNetType(Context context) {
		int netType = -1;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				// 防止空指针异常
				String netTypeName = activeNetInfo.getTypeName();
				// Matching is case-insensitive: a type name of "WIFI" gives 1, "MOBILE" gives 2,
				// and any other name keeps -1.
				if ("wifi".equals(netTypeName
						.toLowerCase())) {
					netType = 1;
				} else if ("mobile".equals(netTypeName
						.toLowerCase())) {
					netType = 2;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return netType;
	}
	/**
	 * The action is written to the SD card log before anything changes; for devices whose
	 * lower-cased model contains one fixed string the requested state is set unconditionally.
	 */
	public static void setWifiNetState(Context context, boolean bNet) {
		FileUtil.FileLogUtil.writeLogtoSdcard("network", "setWifiNetState"+(bNet? "打开网络" : "关闭网络"), true);
		/* 获取手机型号 */
		String model = Build.MODEL;
		model = model.toLowerCase();

		if (model.contains("coolpad 5109")) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			boolean is_wifi_set_enable = wifiManager.isWifiEnabled();
			wifiManager.setWifiEnabled(bNet);
		} else {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Elsewhere the radio is touched only when its current state differs, so repeating a
			// call with the same bNet does nothing.
			if (bNet) {
				if (!wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true);
				}
			} else {
				if (wifiManager.isWifiEnabled()) {// 如果wifi被打开，则关闭wifi
					wifiManager.setWifiEnabled(false);
				}

			}
		}

	}

	/**
	 * Returns true when the reflective setter ran without throwing; it does not read back whether
	 * mobile data actually changed.
	 */
	public static boolean setMobileNetworkState(Context context, boolean bNet) {
		FileUtil.FileLogUtil.writeLogtoSdcard("network", "setMobileNetworkState"+(bNet? "打开网络" : "关闭网络"), true);
		if (OsVersionUtil.isAndroid5Top()) {
			return setMobileNetworkState5Top(context, NetWorkUtil.setDataEnabled, bNet);
		} else {
			return setMobileNetworkState(context, NetWorkUtil.setMobileDataEnabled, bNet);
		}
	}
	
	/**
	 * Invokes methodName with one boolean parameter on ConnectivityManager; any reflection or
	 * permission failure is logged at debug level and reported as false.
	 */
	public static boolean setMobileNetworkState(Context context, String methodName, boolean enabled) {
		boolean result = false;
		try {
			ReflectUtil.invokeMethodNotReturn(getConnectivityManager(context), methodName,
					new Class[]{boolean.class},
					new Object[]{enabled});
			result = true;
		} catch (Exception e) {
			Log.d(TAG, e.toString(), e);
		}
		return result;
	}
	
	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public static boolean setMobileNetworkState5Top(Context context,String methodName, boolean enabled) {
		boolean result = false;
		try {
			ReflectUtil.invokeMethodNotReturn(getTelephonyManager(context), methodName,
					new Class[]{boolean.class},
					new Object[]{enabled});
			result = true;
		} catch (Exception e) {
			Log.d(TAG, e.toString(), e);
		}
		return result;
	}
	
	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	private final static String setDefaultDataSubId="setDefaultDataSubId";
	
	private final static String setDataEnabled = "setDataEnabled";

	private final static String getDataEnabled = "getDataEnabled";

	private static void setDefaultDataSubId(long sub_id){        
		Class myClass;
		try {
			myClass = Class.forName("android.telephony.SubscriptionManager");
			Method setDefaultDataSubId = myClass.getDeclaredMethod("setDefaultDataSubId",Long.class);
			setDefaultDataSubId.setAccessible(true);
			setDefaultDataSubId.invoke(myClass,sub_id);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prints the current sleep policy (0 if unset), writes WIFI_SLEEP_POLICY_NEVER, then reads it
	 * back so the output shows whether the write took effect; writing system settings needs
	 * permission, and a refusal is caught and printed.
	 */
	public static void setWifiNeverSleep(Context context) {
		try {
			int WIFI_SLEEP_POLICY = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY,
					0);
			System.out.println("---> 修改前的Wifi休眠策略值 WIFI_SLEEP_POLICY="
					+ WIFI_SLEEP_POLICY);
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY,
					Settings.System.WIFI_SLEEP_POLICY_NEVER);

			WIFI_SLEEP_POLICY = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY,
					0);
			System.out.println("---> 修改后的Wifi休眠策略值 WIFI_SLEEP_POLICY="
					+ WIFI_SLEEP_POLICY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void restoreWifiNeverSleep(Context context) {
	}
	
	//某些路由器连接上WiFi后需要连接到指定网址才能上网
	public static boolean isWifiSetPortal(){
		// Redirects are disabled so a login page that answers with a redirect is seen as a non-204
		// status rather than followed; any status other than 204, such as 200 with a page or 302,
		// marks the Wi-Fi as needing a portal login.
		boolean isPortal = false;
        HttpURLConnection urlConnection = null;

        try {

            //创建连接
            urlConnection = (HttpURLConnection) new URL("http://g.cn/generate_204").openConnection();

            //是否重定向
            urlConnection.setInstanceFollowRedirects(false);

            //连接超时
            urlConnection.setConnectTimeout(10 * 1000);

            //读超时
            urlConnection.setReadTimeout(10 * 1000);

            //缓存设置
            urlConnection.setUseCaches(false);

            //测试真实请求   返回一个InputStream输入流
            urlConnection.getInputStream();
            
            // Reaching here means getInputStream did not throw; it throws for statuses of 400 and
            // above, so those answers end in the catch and count as no portal.
            if(urlConnection.getResponseCode() != 204){
            	isPortal = true;
            }

        } catch (IOException e) {
            // With no reachable network the answer is also false; the finally block still
            // disconnects before this return.
            return false;
        } finally {
            if (urlConnection != null) {  urlConnection.disconnect();  }
        }

        return isPortal;
	}

	
	/**
	 * 通过访问百度检测网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		// Unlike the Context overload, this one sends a real request to a fixed HTTPS address and
		// is true only for status 200; any exception, including a timeout after 10 seconds, gives
		// false.
		boolean isCheckAvilable = false;
		HttpURLConnection conn = null;
		try {
			URL url = new URL("https://www.baidu.com");// 网址
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			int statusCode = conn.getResponseCode();
			System.out.println(">>>>>>>>>>>>>>>> " + statusCode + " <<<<<<<<<<<<<<<<<<");
			isCheckAvilable = statusCode == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return isCheckAvilable;

	}
}

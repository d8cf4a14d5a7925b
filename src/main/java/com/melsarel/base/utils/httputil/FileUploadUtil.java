/*
 * Sends a local file or an in-memory byte array to a server over HTTP and reads back the response
 * body, and also downloads a URL's content as text. upload and uploadImage first check the network
 * through NetWorkUtil. They then repeat the whole request up to maxRetryConnect times, stop at the
 * first HTTP 200 reply with a non-empty body, and otherwise return a RetObj whose state code names
 * the last failure. post makes one streamed POST and passes any IOException to its caller. The
 * only shared state is the static token, which upload reloads from ConstantSharedPreference on
 * each call.
 */
package com.melsarel.base.utils.httputil;

import android.content.Context;
import android.util.Log;

import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.NetWorkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FileUploadUtil {

	/**
	 * Content-Type sent by upload; the octet-stream type below is sent by uploadImage and post.
	 */
	private static final String data = "application/data";
	private static final String imageData = "application/octet-stream";
	private static final String TAG = FileUploadUtil.class.getSimpleName();
	/**
	 * Set by each upload call from stored preferences and sent as the Token header; being static,
	 * it is shared by every caller.
	 */
	private static String token;
	/**
	 * Map key under which uploadFile stores the downloaded text; it is present only when the read
	 * succeeds.
	 */
	public static final String CONTENT = "content";
	
	/**
	 * 上传文件
	 * @param sendUrl 服务器上传文件的url地址
	 * @param filePath 本地的文件路径
	 * @param path 服务器上指定要保存的路径
	 * @param bindId 绑定id
	 * @param context
	 * @param maxRetryConnect 最大尝试次数
	 */
	public static RetObj upload(String sendUrl, String filePath, String path, int bindId, Context context, int isGZip, int isTime, int maxRetryConnect) {
		HttpURLConnection connection = null;
		InputStream is = null;
		OutputStream os = null;
		ByteArrayOutputStream bis = null;
		FileInputStream fStream = null;
		token = ConstantSharedPreference.getTokenStringValue(context);
		// State codes set below: 1 file missing, 2 no network, 3 non-200 reply, 4 SocketException,
		// 5 empty body, 6 any other exception. A success replaces this object with a fresh RetObj
		// that holds the bytes and their String form.
		RetObj retObj = new RetObj();
		// The file check runs once, before the network check, and neither check is repeated inside
		// the loop.
		if (!FileUtil.isHashFile(filePath)) {
			retObj.setState(1);
			retObj.setMsg("文件未找到");
			retObj.setRets(null);
		} else {
			if (!NetWorkUtil.isNetworkAvailable(context)) {
				Log.e("GIMIS", "no network connection");
				retObj.setState(2);
				retObj.setMsg("您的手机不存在网络连接，请进行网络连接的设置！");
				retObj.setRets(null);
			} else {
				int i = 0;
				// Each pass opens a new connection and resends the whole file. If maxRetryConnect
				// is 0 or less, no attempt is made and this method sets no state or message on the
				// RetObj it returns.
				while (i < maxRetryConnect) {
					// One buffer serves both the file copy and the response read within a single
					// attempt.
					byte[] buffer = new byte[8192];
					try {
						connection = NetWorkUtil.BestNetConnection(context, sendUrl);
						connection.setDoInput(true);
						connection.setDoOutput(true);
						connection.setUseCaches(false);
						// 600000 ms is ten minutes, used for both the connect and the read
						// timeout.
						connection.setConnectTimeout(600000);
						connection.setReadTimeout(600000);
						connection.setRequestProperty("Token", token);
						connection.setRequestProperty("IC-PATH", path);
						connection.setRequestProperty("Content-Type", data);
						// Quotes, apostrophes, question marks and spaces are removed before
						// URL-encoding, so a file named "my file?.txt" is sent as myfile.txt.
						connection.setRequestProperty("File-Name", URLEncoder.encode(new File(filePath).getName().replaceAll("\"", "").replaceAll("'", "").replaceAll("\\?", "").replaceAll(" ", "")));
						connection.setRequestProperty("Bind-Id", String.valueOf(bindId));
						// The length is read from the file at this moment; the body below is
						// whatever the stream reads afterwards.
						connection.setRequestProperty("Content-Length", String.valueOf(new File(filePath).length()));
						connection.connect();
						
						os = connection.getOutputStream();
						
						fStream = new FileInputStream(filePath);
						int bytesRead;
						while((bytesRead = fStream.read(buffer)) != -1 ) {
							os.write(buffer, 0, bytesRead);
							os.flush();
						}
						// Asking for the response code completes the request after the body has
						// been written.
						if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
							is = connection.getInputStream();
							bis = new ByteArrayOutputStream();
							int len = 0;
							while((len = is.read(buffer)) != -1) {
								bis.write(buffer, 0, len);
							}
							byte[] result = bis.toByteArray();				
							if (result != null && result.length > 0) {
								// A new object drops the state and message left by any earlier
								// failed attempt.
								retObj = new RetObj();
								retObj.setRets(result);
								retObj.setObj(new String(result));
								// Only a 200 reply with at least one byte ends the loop early; an
								// empty 200 or any other code goes on to the next attempt.
								break;
							} else {
								retObj.setState(5);
								retObj.setMsg("服务器没有返回值！");
								retObj.setRets(null);
							}
						}else{
							retObj.setState(3);
							retObj.setMsg("无法连接服务！");
							retObj.setRets(null);
						}
					} catch (SocketException exception) {
						retObj.setRets(null);
						retObj.setMsg("连接超时！");
						Log.e(TAG, exception.toString(), exception);
						Log.e("GIMIS", "connection time out");
						retObj.setState(4);
						System.out.println("*********************************");
						System.out.println(" socket ：The operation timed out");
						System.out.println("*********************************");
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
						retObj.setState(6);
						retObj.setMsg("网络连接不可用，请稍后重试");
						retObj.setRets(null);
					}
					finally{
						if(fStream!=null){
							try{
								fStream.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						if(os!=null){
							try{
								os.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						if(is!=null){
							try{
								is.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						if(bis!=null){
							try{
								bis.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						if(connection!=null){
							connection.disconnect();
						}
					}
					i++;
				}
			}
		}
		return retObj;
	}
	
	/**
	 * Makes one streamed POST of paramFile. Unlike upload, it checks neither the file nor the
	 * network, sets no timeouts and lets any IOException propagate. It returns the body decoded
	 * with the platform charset, or an empty string when the server sends nothing.
	 */
	public static String post(final String sendUrl, final File paramFile) throws IOException {
		String resultStr = "";
		final String srcPath = paramFile.getPath();
		HttpURLConnection connection = null;
		InputStream is = null;
		ByteArrayOutputStream bis = null;
		DataOutputStream ds = null;
		FileInputStream fStream = null;

		connection = (HttpURLConnection) new URL(sendUrl).openConnection();
		connection.setChunkedStreamingMode(128 * 1024);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		// Chunked streaming sends the body without buffering the whole file first; a chunk length
		// of 0 selects the default chunk size.
		connection.setChunkedStreamingMode(0);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Charset", "UTF-8");
		connection.setRequestProperty("File-Name", URLEncoder.encode(paramFile.getName().replaceAll("\"", "").replaceAll("'", "").replaceAll("\\?", "").replaceAll(" ", "")));
		connection.setRequestProperty("Content-Length", String.valueOf(paramFile.length()));
		connection.setRequestProperty("Content-Type", imageData);
		try {
		ds = new DataOutputStream(connection.getOutputStream());
		fStream = new FileInputStream(srcPath);
		int bufferSize = 8192;
		byte[] buffer = new byte[bufferSize];
		int bytes = 0;
		while ((bytes = fStream.read(buffer)) != -1) {
			ds.write(buffer, 0, bytes);
		}
		fStream.close();
		ds.flush();

		is = connection.getInputStream();

		// The response is collected fully in memory before it is decoded.
		bis = new ByteArrayOutputStream();
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			bis.write(buffer, 0, len);
		}

		byte[] result = bis.toByteArray();
		// An empty reply leaves resultStr as the empty string set at the start.
		if (result != null && result.length > 0) {
			resultStr = new String(result);
		}
		ds.close();
		is.close();
		bis.close();
		return resultStr;
		} finally {
			if (fStream != null) {
				try {
					fStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			connection.disconnect();
		}
	}
	
	
	/**
	 * 上传图片
	 * @param sendUrl 服务器上的地址
	 * @param data --二进制图片数据
	 * @param context
	 * @param maxRetryConnect 最大尝试次数
	 */
	public static RetObj uploadImage(String sendUrl, byte[] data, Context context, int isGZip, int isTime,  int maxRetryConnect) {
		HttpURLConnection connection = null;
		InputStream is = null;
		OutputStream os = null;
		ByteArrayOutputStream bis = null;
		ByteArrayInputStream fStream = null;
		// Follows the same retry flow and state codes as upload, but the body comes from the byte
		// array. It sends no token, path, name or length headers and does no file check. State 6
		// here carries the exception's message followed by the URL.
		RetObj retObj = new RetObj();
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			Log.e("GIMIS", "no network connection");
			retObj.setState(2);
			retObj.setMsg("您的手机不存在网络连接，请进行网络连接的设置！");
			retObj.setRets(null);
		} else {
			int i = 0;
			while (i < maxRetryConnect) {
				byte[] buffer = new byte[8192];
				try {
					connection = NetWorkUtil.BestNetConnection(context, sendUrl);
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setConnectTimeout(600000);
					connection.setReadTimeout(600000);
					connection.setRequestProperty("Content-Type", imageData);
					connection.connect();
					
					os = connection.getOutputStream();
					
					// A new stream over the same array is made on each attempt, so a retry resends
					// every byte from the start.
					fStream = new ByteArrayInputStream(data);
					
					int bytes = 0;
					while((bytes = fStream.read(buffer)) != -1) {
						os.write(buffer, 0, bytes);
						os.flush();
					}
					if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
						is = connection.getInputStream();
						bis = new ByteArrayOutputStream();
						int len = 0;
						while((len = is.read(buffer)) != -1) {
							bis.write(buffer, 0, len);
						}
						byte[] result = bis.toByteArray();			
						if (result != null && result.length > 0) {
							retObj = new RetObj();
							retObj.setRets(result);
							retObj.setObj(new String(result));
							break;
						} else {
							retObj.setState(5);
							retObj.setMsg("服务器没有返回值！");
							retObj.setRets(null);
						}
					}else{
						retObj.setState(3);
						retObj.setMsg("无法连接服务！");
						retObj.setRets(null);
					}
				} catch (SocketException exception) {
					retObj.setRets(null);
					retObj.setMsg("连接超时！");
					Log.e(TAG, exception.toString(), exception);
					Log.e("GIMIS", "connection time out");
					retObj.setState(4);
					System.out.println("*********************************");
					System.out.println(" socket ：The operation timed out");
					System.out.println("*********************************");

				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
					retObj.setState(6);
					// The message is the exception text with sendUrl appended, not a fixed string
					// as in upload.
					retObj.setMsg(e.getLocalizedMessage() + sendUrl);
					retObj.setRets(null);
				}
				finally{
					if(fStream!=null){
						try{
							fStream.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(os!=null){
						try{
							os.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(is!=null){
						try{
							is.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(bis!=null){
						try{
							bis.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(connection!=null){
						connection.disconnect();
					}
				}
				i++;
			}
		}
		return retObj;
	}
	
	/**
	 * 读取url返回的内容
	 * @param url
	 */
	public static Map<String, Object> uploadFile(Context context, String url) {
		
		// Reads the whole response of url as text. ret is 0 with CONTENT set on success and 1 on
		// any failure, and msg always describes the outcome.
		Map<String, Object> map = new HashMap<String, Object>();
		
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			map.put("ret", 1);
			map.put("msg","您的手机不存在网络连接，请进行网络连接的设置！");
		}
		else{
			InputStream is = null;
			ByteArrayOutputStream bis = null;
			try {
				URLConnection connection = new URL(url).openConnection();
				// 30 * 500 = 15000 ms gives a 15-second connect timeout, with 60 seconds allowed
				// for reading.
				connection.setConnectTimeout(30 * 500);
				connection.setReadTimeout(60 * 1000);
				is = connection.getInputStream();
				bis = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while((len = is.read(buffer)) != -1) {
					bis.write(buffer, 0, len);
				}

				// Decoded with the platform default charset.
				String content = bis.toString();
				map.put(CONTENT, content);
				map.put("ret", 0);
				map.put("msg", "与服务器交互成功！");
			}catch (SocketException e){
				e.printStackTrace();
				map.put("ret", 1);
				map.put("msg", "连接超时！");
			} 
			catch (Exception e) {
				e.printStackTrace();
				map.put("ret", 1);
				// As in uploadImage, the exception text is followed by the URL that failed.
				map.put("msg", e.getLocalizedMessage() + url);
			}finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
			}
		}
		
		return map;
	}
	
}

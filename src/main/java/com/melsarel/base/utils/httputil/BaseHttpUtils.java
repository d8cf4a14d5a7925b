/*
 * Sends one blocking HTTP request per baseConn call through OkHttp and reduces the outcome to a
 * RetObj holding a state code, a message from HttpTipUtil, the raw bytes and a parsed object.
 * setRequestProperty picks headers and body encoding from the integer content type, baseConn sends
 * it with the chosen method, and dataParsing decrypts and inflates crypto-json responses or
 * otherwise turns the bytes into a String. The static token and passwordCryptkey are shared by
 * every instance and have to be set before requests that use them. The instance field respCode
 * carries the HTTP status from the non-success branch into the IOException handler.
 */
package com.melsarel.base.utils.httputil;

import android.content.Context;

import com.melsarel.base.utils.ExceptionUtil;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.rsautil.RSACoder;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

/**
 *
 * @Description 通用http请求工具类
 * 
 */
public class BaseHttpUtils {

    /** get请求 */
    public static final String GET = "GET";
    
    /** post请求 */
    public static final String POST = "POST";
    
    /** delete请求 */
    public static final String DELETE = "DELETE";
    
    /** put请求 */
    public static final String PUT = "PUT";
    
    /** rsa-josn类型数据定义 */
    private static String rsaJson = "application/rsa-json";
    
    /** crypto-json */
    private static String cryptoJson = "application/crypto-json";
    
    /** crypto-json */    
    private static String cryptoJsonUTF8 = "application/crypto-json;charset=UTF-8";
    
    /** x-crypto-josn类型数据定义*/
    private static String xcryptoJson = "application/x-crypto-json";    
    
    /** 普通类型定义 */
    private static String json = "application/json";    

    /** json数据类型 */
    private static final MediaType JSON = MediaType.parse(json);

    /**rsa加密json数据 */
    private static final MediaType RSA_JSON = MediaType.parse(rsaJson);
    
    /** crypto json类型数据 */
    private static final MediaType CRYPTO_JSON = MediaType.parse(cryptoJson);

    /** utf8 crypto json数据 */
    private static final MediaType CRYPTY_JSON_UTF8 = MediaType.parse(cryptoJsonUTF8);

    /** x-crypto json 数据*/
    private static final MediaType X_CRYPTO_JSON = MediaType
            .parse(xcryptoJson);
    
    /** 连接服务器成功返回消息 */
    public static final int HTTP_CONNECT_OK = 0;    
    
    /**
     * The codes 0 to 3 below are the contentType argument of baseConn; setRequestProperty compares
     * against them, and any other value produces no body.
     */
    public static final int rsaContentType = 0;

    public static final int xcryptoContentType = 1;

    public static final int jsonContentType = 2;

    public static final int jsonContentTypeNoToken = 3;

    private static final String Encode = "utf-8";

    /** 日志输出TAG */
    private static final String TAG = BaseHttpUtils.class.getSimpleName();

    /**
     * State reported when an IOException ends baseConn: it is set to 6 before execute and replaced
     * by the HTTP status on a non-2xx reply, so a 404 leaves state 404 in the RetObj.
     */
    private int respCode;

    public static String CErrorStart = "Error:";

    public static String CSucessStart = "OK:";

    /**
     * Shared by all instances: its bytes encrypt type 1 request bodies and it decrypts crypto-json
     * responses, so changing it affects every later request.
     */
    public static String passwordCryptkey = "";

    /**
     * Sent as the token header only for content types 1 and 2.
     */
    public static String token = "";

    /**
     * @Description　通用连接方法（超时时间固定为15秒）
     * @param url　入参url
     * @param map　　入参map
     * @param mContext　上下文
     * @param contentType http contentType 类型
     * @param outime　未使用
     * @param outtime　未使用
     * @param isneddtry　未使用
     * @return RetObj
     */
    public RetObj baseConn(String url, Map<String, Object> map, 
            Context mContext, int contentType, int outime,
            int outtime, int isneddtry, String requestMethod, 
            String moduleCryptkey, String moduleToken) {
    	RetObj retObj = new RetObj();
		// A new client is built on every call, and connect, read and write each get a fixed 15
		// seconds.
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
		clientBuilder.readTimeout(15, TimeUnit.SECONDS);
		clientBuilder.writeTimeout(15, TimeUnit.SECONDS);
		OkHttpClient httpClient = clientBuilder.build();
		
        try {
        
        	Request.Builder httpBuilder = new Request.Builder().url(url);
        	// This call also sets headers on httpBuilder, so it must run before build(); null
        	// means an empty or null map, an unknown type, or an encoding failure.
        	RequestBody requestBody = setRequestProperty(mContext, httpBuilder, map, contentType);
             // 没有请求体时使用空json对象
             if (requestBody == null) {
	        	requestBody = RequestBody.create(JSON, "{}");
	        }

             // Any method other than POST, PUT or DELETE is sent as GET, and the body
             // is dropped.
             if(POST.equals(requestMethod))
             	httpBuilder.post(requestBody);
             else if(PUT.equals(requestMethod))
             	httpBuilder.put(requestBody);
             else if(DELETE.equals(requestMethod))
             	httpBuilder.delete(requestBody);
             else
            	httpBuilder.get();

	          	Request request = httpBuilder.build();
	            // Used as the state if execute throws an IOException that none of the more
	            // specific handlers below catch.
	            this.respCode = 6;

				Call call = httpClient.newCall(request);
				Response response = call.execute();
				
				// A non-2xx status is rethrown as an IOException so it reaches the generic handler
				// with respCode holding the status; the body is closed first to release the
				// connection.
				if (!response.isSuccessful()) {  
					respCode = response.code();
					response.body().close();
					throw new IOException("Unexpected code " + response);  
				}
				byte[] rets = response.body().bytes();
				if (rets != null && rets.length > 0) {
					//xx数据解析
					Object obj = dataParsing(response, rets);
					// dataParsing returns null only when decryption, inflation or string
					// conversion throws; state 7 is reported then, but the raw bytes are still
					// stored.
					if (obj == null) {
						retObj.setState(7);
						retObj.setMsg(HttpTipUtil.getMessage(7));
					}else{
						retObj.setState(HTTP_CONNECT_OK);
						retObj.setMsg(HttpTipUtil.getMessage(
								HTTP_CONNECT_OK));
					}
					
					// 保存原始返回数据
					retObj.setRets(rets);
					retObj.setObj(obj);

				}else {
					// An empty body gives state 5 and no stored bytes.
					retObj.setState(5);
					retObj.setMsg(HttpTipUtil.getMessage(5));
					retObj.setRets(null);
				}
                
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            retObj.setState(3);
            retObj.setMsg(HttpTipUtil.getMessage(retObj.getState()));
            FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "ConnectTimeoutException " + ExceptionUtil.getThrowableMessage(e), true);

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            retObj.setState(4);
            retObj.setMsg(HttpTipUtil.getMessage(retObj.getState()));
            FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "SocketTimeoutException " + ExceptionUtil.getThrowableMessage(e), true);

        } catch (ConnectException e) {
            e.printStackTrace();
            retObj.setState(8);
            retObj.setMsg(HttpTipUtil.getMessage(retObj.getState()));
            FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "ConnectException " + ExceptionUtil.getThrowableMessage(e), true);

        }catch (IOException e) {
            e.printStackTrace();
            retObj.setState(this.respCode);
            retObj.setMsg(HttpTipUtil.getMessage(retObj.getState()));
            FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "IOException " + ExceptionUtil.getThrowableMessage(e), true);
        }
        
        return retObj;
    }
    
    /**  
     * @Description 根据contentType设置请求头并生成请求体
     * @return 请求体，参数为空或类型未知时返回null
     */
    private RequestBody setRequestProperty(Context mContext,
    		Request.Builder httpBuilder,  Map<String, Object> map, int contentType) {
        // Any exception from JSON conversion, compression or encryption is printed and swallowed,
        // so baseConn falls back to an empty "{}" body typed application/json.
        try {            
            if (map != null && map.size()>0) {
                if (contentType == rsaContentType) {

                    // header replaces any earlier Content-Type, whereas the token is added with
                    // addHeader, which appends.
                    httpBuilder.header("Content-Type", rsaJson);
                 
                    // 进行rsa处理
                     byte[] rsaData = RSACoder.encryptByPublicKey(JsonUtils.parseObj2Json(map)
                     .getBytes(Encode));

                   return  RequestBody.create(RSA_JSON, rsaData, 0, rsaData.length);

                } else if (contentType == xcryptoContentType) {

                    // Type 1 deflates the JSON bytes before encrypting them with passwordCryptkey,
                    // and labels the body crypto-json.
                    httpBuilder.addHeader("token", token);

                    httpBuilder.header("Content-Type", cryptoJson);
                    // 压缩处理，将java对象转换成json字符串
                    byte[] rsaData = CryptUtil.Deflate(JsonUtils.parseObj2Json(map)
                            .getBytes(Encode));
                    // 对称加密
                    byte[] data = CryptUtil.encrypt(rsaData, passwordCryptkey.getBytes());
                    return RequestBody.create(CRYPTO_JSON, data, 0, data.length);

                } else if (contentType == jsonContentType) {

                    httpBuilder.addHeader("token", token);

                    httpBuilder.header("Content-Type", json);

					byte[] jsonData = JsonUtils.parseObj2Json(map).getBytes(Encode);
					return RequestBody.create( JSON, jsonData, 0, jsonData.length);
                } else if (contentType == jsonContentTypeNoToken){
                    httpBuilder.header("Content-Type", json);

					byte[] jsonData = JsonUtils.parseObj2Json(map).getBytes(Encode);
					return RequestBody.create(JSON, jsonData, 0, jsonData.length);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    
    /** 
     * @Description 将参数拼接成URL编码的key=value&key=value字符串
     * @param map
     * @return
     */
    public String prepareParam(Map<String, Object> map) throws Exception {
        // Pairs follow the map's key order, values are URL-encoded as UTF-8 while keys are
        // appended unchanged, and a null value throws from toString. For example {a:1, b:"x y"}
        // can give "a=1&b=x+y".
        Set<String> iter = map.keySet();
        StringBuffer sb = new StringBuffer();
        for (String getkey : iter) {
            String getvalue = URLEncoder.encode(map.get(getkey).toString(), Encode);
            if (sb.length() > 1) {
                sb.append("&");
            }
            sb.append(getkey).append("=").append(getvalue);
        }
        return sb.toString();
    }
    
    /** 
     * @Description 根据返回的Content-Type对返回数据进行解密或直接转换为字符串
     * @param response
     * @param rets
     * @return
     */
    private Object dataParsing(Response response, final byte[] rets) {

    	Object obj = null;
    	
    	try {
    		//  获取请求model类型，进行解密操作
    		String contentType = response.header("Content-Type");
			// Exact match on crypto-json or a suffix match on its UTF-8 form; any other type,
			// including x-crypto-json, is only converted to a String with the default charset.
			if (contentType != null && (contentType.equals(cryptoJson) || contentType.endsWith(cryptoJsonUTF8))) {
				// Reverses the type 1 request path: decrypt with passwordCryptkey, then inflate.
				byte[] cryptData = CryptUtil.decrypt(rets, passwordCryptkey);
				obj = new String(CryptUtil.Inflate(cryptData));
			} else {
				obj = new String(rets);
			}
            
        } catch (Exception e) {
            e.printStackTrace();
            // null tells baseConn that parsing failed, which it reports as state 7.
            return null;
        }

        return obj;
    }

}

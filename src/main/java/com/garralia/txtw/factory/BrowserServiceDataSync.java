/*
 * Base for the app's server request factories. Each request turns a function path into a full http
 * URL, makes sure a password crypt key is stored, sends through the base sync class, then passes
 * the returned RetObj through serviceResponseCodeHandler. The handler reads a numeric return code
 * from a JSON "ret" field or a <result><code> wrapper. For codes -9 and -1 it asks LoginController
 * to reconnect, then re-runs the original request through an OnReloginComplete callback. A
 * thread-local flag keeps that re-run from retrying again. Subclasses supply function paths and
 * parameters and parse the result.
 */
package com.garralia.txtw.factory;

import android.content.Context;
import android.text.TextUtils;

import com.garralia.txtw.R;
import com.garralia.txtw.control.LoginController;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.httputil.ConstantSharedPreference;
import com.melsarel.base.utils.httputil.JsonUtils;
import com.melsarel.base.utils.httputil.RetObj;
import com.melsarel.base.utils.service.data.BaseAbstractServiceDataSynch;

import java.util.HashMap;
import java.util.Map;

public class BrowserServiceDataSync extends BaseAbstractServiceDataSynch {
    private static final String TAG = BrowserServiceDataSync.class.getSimpleName();
    
    /**
     * Return codes the server may send. serviceResponseCodeHandler acts only on
     * SERVICE_RESULT_ERROR, SERVICE_RESULT_ACCESS_DENIED and SERVICE_RESULT_NO_INTERFACE; a
     * response with any other code is returned to the caller unchanged.
     */
    public static final int SERVICE_RESULT_ERROR                = -1;
    public static final int SERVICE_RESULT_ACCESS_DENIED        = -5;
    public static final int SERVICE_RESULT_NO_INTERFACE            = -9; //没有访问接口，需要重连握手
    public static final int SERVICE_RESULT_USER_NOT_EXIST       = -23;
    public static final int SERVICE_RESULT_QUERY_FAILED         = -38;
    public static final int SERVICE_RESULT_USER_TYPE_ERROR      = -26;
    public static final int SERVICE_RESULT_BIND_LOCK            = -47;
    public static final int SERVICE_RESULT_ULTRA_VIRES          = -20;
    public static final int SERVICE_RESULT_SELECT_USER_UNEXIST  = -37;
    public static final int SERVICE_RESULT_KEYWORD_WRONG        = -24;
    public static final int SERVICE_RESULT_BIND_DELETED         = -55;
    public static final int SERVICE_RESULT_ACCOUNT_EXISTS       = -44;
    public static final int SERVICE_RESULT_WITHOUT_CONNECT      = -4;
    public static final int SERVICE_RESULT_USER_DISABLE      = -69;
    
    
    private static final String NETWORK_REQUEST = "networkRequest";
    
    /**
     * Set only while a retry callback runs on the current thread. The retried request comes back
     * through serviceResponseCodeHandler, and the flag makes retryOnce there hand back its own
     * result instead of retrying again, so one failing request gets at most one retry.
     */
    private static final ThreadLocal<Boolean> sRetrying = new ThreadLocal<Boolean>();
    
    /**
     * Runs the callback with the flag set and clears it in finally even if the request throws, so
     * a later unrelated request on the same thread can retry. If the flag is already set, the
     * current result is returned as is.
     */
    private RetObj retryOnce(OnReloginComplete listener, RetObj retObj) {
        if (Boolean.TRUE.equals(sRetrying.get())) {
            return retObj;
        }
        sRetrying.set(Boolean.TRUE);
        try {
            return listener.onReloginComplete();
        } finally {
            sRetrying.remove();
        }
    }
    
    /**
     * Re-issues the original request with its original arguments; the handler calls it only after
     * a successful reconnect.
     */
    protected interface OnReloginComplete {
        public RetObj onReloginComplete();
    }
    
    
    /**
     * Resolves the URL, seeds the crypt key when it is stored as an empty string, then sends the
     * request. An exception from the base class leaves retObj null, which the handler returns
     * unchanged, so callers can receive null. The retry callback calls this same method again.
     */
    @Override
    public Object downloadServiceDataByFunction(Context context, String function,
            final Map<String, Object> mapInputParams, final int responseType) {
        String serviceAddress = getServiceAddress(context, function);
        if (ConstantSharedPreference.getPasswordCryptkey(context).equals("")){
        	ConstantSharedPreference.setPasswordCryptkey(context, StringUtil.toHex());
        }
         
        RetObj retObj = null;
        try {
            retObj = (RetObj) super.downloadServiceDataByFunction(context, serviceAddress, mapInputParams, responseType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Logged before code handling, so the log holds the first response even when a retry
        // replaces it.
        writeLogToSdcard(NETWORK_REQUEST, function, mapInputParams, retObj);
        
        return serviceResponseCodeHandler(context, retObj, function, mapInputParams, 
                new OnReloginComplete() {
                    @Override
                    public RetObj onReloginComplete() {
                        return (RetObj) downloadServiceDataByFunction(context, function,
                                mapInputParams, responseType);
                    }
                });
        
    }
    
    /**
     * Same flow as the four-argument overload, except that logging and code handling run inside
     * the try, the handler receives the full URL as its function argument, and the retry goes
     * through the four-argument overload, which takes no requestMethod.
     */
    @Override
    public Object downloadServiceDataByFunction(Context context, String function,
            final Map<String, Object> mapInputParams, final int responseType, String requestMethod) {
        
        String serviceAddress = getServiceAddress(context, function);
        if (ConstantSharedPreference.getPasswordCryptkey(context).equals("")){
        	ConstantSharedPreference.setPasswordCryptkey(context, StringUtil.toHex());
        }
        
        RetObj retObj = null;
        try {
            retObj = (RetObj) super.downloadServiceDataByFunction(context, serviceAddress, mapInputParams, responseType, requestMethod);
            writeLogToSdcard(NETWORK_REQUEST, function, mapInputParams, retObj);
            retObj = serviceResponseCodeHandler(context, retObj, serviceAddress, mapInputParams, 
                    new OnReloginComplete() {
                        @Override
                        public RetObj onReloginComplete() {
                            return (RetObj)downloadServiceDataByFunction(context, function, mapInputParams, responseType);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return retObj;
    }
    
    @Override
    public Object uploadFileByFunction(Context context, String function,
            String fileNameWithEntity, String fileNameWithOutEntity, int responseType) {

    	if (ConstantSharedPreference.getPasswordCryptkey(context).equals("")){
        	ConstantSharedPreference.setPasswordCryptkey(context, StringUtil.toHex());
        }
    	
        RetObj retObj = null;
        try {
            retObj = (RetObj) super.uploadFileByFunction(context, function, fileNameWithEntity, fileNameWithOutEntity, responseType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serviceResponseCodeHandler(context, retObj, function, null, 
                new OnReloginComplete() {
                    @Override
                    public RetObj onReloginComplete() {
                        return (RetObj) uploadFileByFunction(context, function, fileNameWithEntity, 
                                fileNameWithOutEntity, responseType);
                        
                    }
                });
    }
    
    
    private String getServiceAddress(Context context, String function) {
    	String ipAddress = context.getString(R.string.str_yxt_andress_ip);
    	
    	if(function.equals("/explorer/get")|| function.equals("/logo/get")){
    		ipAddress = context.getString(R.string.str_yxt_news_andress_ip);
    	}
        String serviceAddress = "http://" + ipAddress + ":" 
                + context.getString(R.string.str_yxt_port) 
                + function;
        
        return serviceAddress;
    }
    
    /**
     * 根据服务器返回码处理结果，必要时重新握手并重试请求
     * 
     * @param context Context
     * @param retObj
     * @param function
     * @param mapInputParams
     * @param listener
     * @return
     */
    protected RetObj serviceResponseCodeHandler(Context context, RetObj retObj,
            String function, Map<String, Object> mapInputParams, OnReloginComplete listener) {
        // retObj为null时，代表异常或者没有网或者断网
        if (retObj == null) {
            return retObj;
        }

        try {
            // No body to read a code from, so the result is returned without handling.
            if (retObj.getObj() == null) {
                return retObj;
            }
            // A JSON body carries the code in its "ret" field; when that is empty, the body is
            // tried as the wrapper form below.
            String ret = JsonUtils.getJsonValue(retObj.getObj().toString(), "ret");
            if (StringUtil.isEmpty(ret)) {
                
                // 形如 <result><code>-47</code></result>
                String str = retObj.getObj().toString();
                if (TextUtils.isEmpty(str) || !str.startsWith("<result><code>") || !str.endsWith("</code></result>")) {
                    return retObj;
                }
                try {
                    // Strips the 14-character prefix and the 16-character suffix, so
                    // "<result><code>-47</code></result>" yields "-47".
                    ret = str.substring(14, str.length() - 16);
                } catch (IndexOutOfBoundsException e) {
                    return retObj;
                }
            }
            // A non-numeric code throws NumberFormatException, which the outer catch takes, so the
            // response is returned unhandled.
            int ret_code = Integer.parseInt(ret);
            if (ret_code == SERVICE_RESULT_NO_INTERFACE) {
                LoginController mi = new LoginController();
                // Reconnects first; the retry runs only if the reconnect reports success,
                // otherwise the -9 response is returned as it came.
                boolean isConsectDb = mi.connectInterface(context);
                if (isConsectDb) {
                    retObj = retryOnce(listener, retObj);
                }
            } 
            else if (ret_code == SERVICE_RESULT_ACCESS_DENIED) {
                // Access denied is only logged; no reconnect or retry is attempted.
                writeLogToSdcard(TAG, function, mapInputParams, retObj);
            } 
            else if (ret_code == SERVICE_RESULT_ERROR) {
                LoginController mi = new LoginController();
                boolean isConsectDb = mi.connectInterface(context);
                if (isConsectDb) {
                    retObj = retryOnce(listener, retObj);
                } else {
                    writeLogToSdcard(TAG, function, mapInputParams, retObj);
                    // Reconnect failed, so the response is logged and its state set to 6, which
                    // callers checking for state 0 treat as a failure.
                    retObj.setState(6);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retObj;
    }
    
    /**
     * Paging parameters shared by list requests; callers add their own keys to the returned map,
     * as getHotWebList does with "key".
     */
    protected Map<String, Object> buildPageParams(int pageSize, int currentPage) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cur_page", currentPage);
        params.put("page_size", pageSize);
        return params;
    }
    
    
    /**
     * Takes the response body, or the message when the body is empty, and writes it to the Android
     * log only for the log upload and database update functions; other requests are not logged
     * here.
     */
    private void writeLogToSdcard(String tag, String function, 
            Map<String, Object> mapInputParams, RetObj retObj) {
        String jsonString = null;
        if (retObj != null ) {
            jsonString = (String)retObj.getObj();
            if (StringUtil.isEmpty(jsonString)) {
                jsonString = retObj.getMsg();
            }
        }
        
        // 只记录日志上传和数据库更新接口的请求
        if("/log/system/upload".equals(function)
          ||"/log/system/dbupdate".equals(function)
          ) {
            log(tag, function, mapInputParams, jsonString);
        }
    }
    
    
    private void log(String tag, String function, Map<String, Object> mapInputParams, String jsonString) {
        Log.i(tag, getRequestLog(function, mapInputParams, jsonString));
    }
    
    
    /**
     * Formats one request as a divider line followed by the URL, the parameters as JSON (or 空 when
     * null) and the result text.
     */
    private String getRequestLog(String function, Map<String, Object> mapInputParams, String jsonString) {
        StringBuilder sb = new StringBuilder();
        sb.append("------------------------------------------------------------------------");
        sb.append("\n：申请URL:" + function);
        sb.append("\n申请参数:");
        if (mapInputParams == null) {
            sb.append("空");
        } else {
            sb.append(JsonUtils.parseObj2Json(mapInputParams));
        }
        sb.append("\n返回结果:" + jsonString);
        
        return sb.toString();
    }

    /**
     * Writes the same formatted entry to a log file through FileUtil instead of the Android log.
     */
    private void writeLogToSdcard(String tag, String function, 
            Map<String, Object> mapInputParams, String retMsg) {
        FileUtil.FileLogUtil.writeLogtoSdcard(tag, getRequestLog(function, mapInputParams, retMsg),true);
               
    }
}

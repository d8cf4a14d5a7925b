/*
 * Performs the handshake with the server. It sends /system/connect with the device serial,
 * terminal type, stored crypt key and current language, then turns the response into a map, either
 * parsed connect data or an error.
 */
package com.garralia.txtw.factory;

import android.content.Context;

import com.garralia.txtw.control.LanguageController;
import com.garralia.txtw.json.parse.LoginJsonParse;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.httputil.ConstantSharedPreference;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

public class LoginFactory extends BrowserServiceDataSync {
    
    public Map<String,Object>  connect(Context context,String secretKey){
    	 // Ensures a crypt key exists before it is read into the "key" parameter, so the server
    	 // receives the same value the app has stored.
    	 if(StringUtil.isEmpty(ConstantSharedPreference.getPasswordCryptkey(context))){
    	 	 ConstantSharedPreference.setPasswordCryptkey(context, StringUtil.toHex());
	     }
    	
    	Map<String,Object> mapInputParams = new HashMap<String, Object>();
    	mapInputParams.put("serial_no", ConstantSharedPreference.getSnAndroid(context));//【用户ID】手机SN
    	mapInputParams.put("oem_type", secretKey); //【终端类型】
        mapInputParams.put("key", ConstantSharedPreference.getPasswordCryptkey(context));//【秘钥】
    	mapInputParams.put("lang", LanguageController.getLanguage());//【语言】
    	RetObj retObj = (RetObj) super.downloadServiceDataByFunction(context, "/system/connect",
    			mapInputParams, 0);
    	
    	 // State 0 means a usable response; any other state, including 6 set after a failed
    	 // reconnect, is turned into an error map by exceptionMessage.
    	 if(retObj.getState()==0){
			return new LoginJsonParse().connectJsonParse(retObj);
		 }else{
			 return  new LoginJsonParse().exceptionMessage(retObj);
		 }
    	
    }
	
}

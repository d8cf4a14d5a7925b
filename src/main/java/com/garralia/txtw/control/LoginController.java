/*
 * Connects to the interface centre through LoginFactory and saves the returned token in shared
 * preferences when the reply's "ret" is 0. connectInterface wraps this with an empty platform
 * client and reports success as RetStatus judges the reply.
 */
package com.garralia.txtw.control;

import android.content.Context;

import com.garralia.txtw.factory.LoginFactory;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.httputil.ConstantSharedPreference;
import com.melsarel.base.utils.httputil.RetStatus;

import java.util.Map;

public class LoginController{
	private static final String TAG = "LoginController";
	
	public boolean connectInterface(Context context){
		Map<String, Object> resultMap = connectInterfaceCenter(context, "");
		boolean success = RetStatus.isAccessServiceSucess(resultMap);
		if(success){
			// Success is recorded in the external storage log. Failure writes nothing.
			FileUtil.FileLogUtil.writeLogtoSdcard(TAG, "连接接口中心成功", true);
		}
		return success;
	}

    public Map<String, Object> connectInterfaceCenter(Context context, final String platformClient) {
        LoginFactory factory = new LoginFactory();
        Map<String, Object> retMap = factory.connect(context, platformClient);

        // "ret" is read through toString and parseInt. A missing key throws NullPointerException,
        // and a non-numeric value throws NumberFormatException. Only ret 0 stores the token, which
        // must then be present.
        int ret = Integer.parseInt(retMap.get("ret").toString());
        if (ret == 0) {
            String token = retMap.get("token").toString();
            ConstantSharedPreference.setTokenStringValue(context, token);
        }
        return retMap;
    }

}

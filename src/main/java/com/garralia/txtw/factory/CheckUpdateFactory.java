/*
 * Asks the remote service whether an upgrade is available for this device, identified by its
 * telephony device id. A reply with state 0 is parsed by CheckUpdateJsonParse. Any other state is
 * converted by RetStatus into an error map.
 */
package com.garralia.txtw.factory;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garralia.txtw.json.parse.CheckUpdateJsonParse;
import com.garralia.txtw.utils.AbstractServiceInteraction;
import com.garralia.txtw.utils.RetStatus;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description :查询更新
 */
public class CheckUpdateFactory extends AbstractServiceInteraction {
    public Map<String, Object> checkUpdate(Context context) {
		TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, Object> headers = new HashMap<String, Object>();
		// TelephonyManager.getDeviceId needs the phone-state permission on Android. The map is
		// sent as request parameters, like in the other factories.
		headers.put("equipment_id", iPhoneManager.getDeviceId());
		RetObj execute = (RetObj) downloadServiceDataByFunction(context, "http://service.example:80/system/upgradebrowser", headers, 2);
        if (execute.getState() == 0) {
			return new CheckUpdateJsonParse().checkUpdateJsonParse(execute);
        }
        else {
            return new RetStatus().exceptionMessage(execute);
        }
    }
}

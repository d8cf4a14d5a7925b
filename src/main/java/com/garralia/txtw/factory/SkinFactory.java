/*
 * Requests the list of available skins for this device from the remote service, identified by its
 * telephony device id. A reply with state 0 is parsed by SkinJsonParse into a result map. Any
 * other state becomes an error map through RetStatus.
 */
package com.garralia.txtw.factory;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garralia.txtw.json.parse.SkinJsonParse;
import com.garralia.txtw.utils.AbstractServiceInteraction;
import com.garralia.txtw.utils.RetStatus;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description :获取皮肤列表
 */
public class SkinFactory extends AbstractServiceInteraction {

    public Map<String, Object> getSkins(Context context) {
        TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Map<String, Object> topTenEntitys = new HashMap<String, Object>();
        // The device id is the only parameter sent, so the list returned depends only on the
        // device.
        topTenEntitys.put("equipment_id", iPhoneManager.getDeviceId());
        RetObj execute = (RetObj) downloadServiceDataByFunction(context, "http://service.example:80/browser/skinlist", topTenEntitys, 2);
        if (execute.getState() == 0) {
            return new SkinJsonParse().skinJsonParse(execute);
        }
        else {
            return new RetStatus().exceptionMessage(execute);
        }
    }
}

/*
 * Reports a status code for this device, keyed by its telephony device id, to the remote
 * state-check service. A reply with state 0 is parsed by CountCenterJsonParse. Any other state is
 * converted by RetStatus, so callers always get a map.
 */
package com.garralia.txtw.factory;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.garralia.txtw.json.parse.CountCenterJsonParse;
import com.garralia.txtw.utils.AbstractServiceInteraction;
import com.garralia.txtw.utils.RetStatus;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description : 提交统计中心
 */
public class CountCenterFactory extends AbstractServiceInteraction {

    public Map<String, Object> submitLoginout(Context context, int requestStatus) {
        TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Map<String, Object> topTenEntitys = new HashMap<String, Object>();
        topTenEntitys.put("equipment_id", iPhoneManager.getDeviceId());
        // The caller's requestStatus is forwarded as-is under "request_status". This method does
        // not check its range.
        topTenEntitys.put("request_status", requestStatus);
        RetObj execute = (RetObj) downloadServiceDataByFunction(context, "http://service.example:80/browser/checkstate",
                topTenEntitys, 2);
        if (execute.getState() == 0) {
            return new CountCenterJsonParse().countCenterJsonParse(execute);
        }
        else {
            return new RetStatus().exceptionMessage(execute);
        }
    }
}

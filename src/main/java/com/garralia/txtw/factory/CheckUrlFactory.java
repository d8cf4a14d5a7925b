/*
 * Sends a URL to the remote rule-checking service and returns the parsed result. A reply with
 * state 0 is parsed by CheckUrlJsonParse. Any other state is turned into an error map by
 * RetStatus.
 */
package com.garralia.txtw.factory;

import android.content.Context;

import com.garralia.txtw.json.parse.CheckUrlJsonParse;
import com.garralia.txtw.utils.AbstractServiceInteraction;
import com.garralia.txtw.utils.RetStatus;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description :查询网址规则
 */
public class CheckUrlFactory extends AbstractServiceInteraction {

    public Map<String, Object> checkUrlRule(Context context, String url) {
		Map<String, Object> topTenEntitys = new HashMap<String, Object>();
		// The address is passed unchanged under the "url" key.
		topTenEntitys.put("url", url);
		RetObj execute = (RetObj) downloadServiceDataByFunction(context, "http://service.example:80/url/rule/check2", topTenEntitys, 2);
        if (execute.getState() == 0) {
			return new CheckUrlJsonParse().checkUrlRule(execute);
        }
        else {
            return new RetStatus().exceptionMessage(execute);
        }
    }
}

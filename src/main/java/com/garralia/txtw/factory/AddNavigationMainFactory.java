/*
 * Fetches one page of saved web addresses matching a search key from the remote service. The page
 * number and key are sent with a fixed page size. A reply with state 0 is parsed by
 * AddNavigationMainJsonParse into a result map. Any other state is turned into an error map by
 * RetStatus, so the caller always receives a map.
 */
package com.garralia.txtw.factory;

import android.content.Context;

import com.garralia.txtw.json.parse.AddNavigationMainJsonParse;
import com.garralia.txtw.utils.AbstractServiceInteraction;
import com.garralia.txtw.utils.RetStatus;
import com.melsarel.base.utils.httputil.RetObj;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description :获取自定义网址
 */
public class AddNavigationMainFactory extends AbstractServiceInteraction {

    //每页显示多少数据和页数
    private static final String PAGE_SIZE = "page_size";
    private static final String CUR_PAGE = "cur_page";
    private static final String KEY = "key";
    /**
     * Page size sent with every request. For example, curPage 3 asks the service for the third
     * block of 10 entries.
     */
    private static final int PAGE_COUNT = 10;

    public Map<String, Object> getAddNavigationEntitys(Context context, int curPage, String key) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(PAGE_SIZE, PAGE_COUNT);
        params.put(CUR_PAGE, curPage); // 第几页
        params.put(KEY, key); // 要搜索的结果
        RetObj execute = (RetObj) downloadServiceDataByFunction(context, "http://service.example:80/browser/urls/get", params, 2);
        // Only state 0 is treated as a successful reply. Every other state goes to the error
        // conversion.
        if (execute.getState() == 0) {
            return new AddNavigationMainJsonParse().addNavigationMainJsonParse(execute);
        }
        else {
            return new RetStatus().exceptionMessage(execute);
        }

    }

}

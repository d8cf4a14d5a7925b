package com.garralia.txtw.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页加载完成的网址记录，最后一条为当前页。
 */
public class WebHistoryList {

    private final List<String> mUrls = new ArrayList<String>();

    public void addHistory(String url) {
        mUrls.add(url);
    }

    public String getCurrent() {
        return mUrls.isEmpty() ? null : mUrls.get(mUrls.size() - 1);
    }
}

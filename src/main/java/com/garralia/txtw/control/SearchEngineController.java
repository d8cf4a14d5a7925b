/*
 * Turns an engine number and a text into a query URL for a fixed set of web search and translation
 * sites. Each branch form-encodes the text as UTF-8; if that encoding throws, it puts the raw text
 * in instead. Unknown numbers fall to the default branch.
 */
package com.garralia.txtw.control;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索引擎管理者
 */
public class SearchEngineController {
    /**
     * 获取搜索引擎的query url
     *
     * @param engine
     *            搜索引擎编号
     * @param keywords
     *            搜索关键词
     * @return 指定搜索引擎的query url，未知编号时使用百度
     */
    public static String getSearchEngineUrl(int engine, String keywords) {
        // Engine 0 and any unrecognized value use the default branch, while 1 and 2 pick the other
        // two sites. URLEncoder turns spaces into '+' and escapes non-ASCII bytes, so "a b"
        // becomes "a+b".
        String url = null;
        switch (engine) {
            default:
                try {
                    url = String.format("https://wap.baidu.com/s?word=%s", URLEncoder.encode(keywords, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    url = String.format("https://wap.baidu.com/s?word=%s", keywords);
                }
                break;
            case 1:
                try {
                    url = String.format("http://wap.sogou.com/web/searchList.jsp?keyword=%s", URLEncoder.encode(keywords, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    url = String.format("http://wap.sogou.com/web/searchList.jsp?keyword=%s", keywords);
                }
                break;
            case 2:
                try {
                    url = String.format("http://cn.bing.com/search?q=%s", URLEncoder.encode(keywords, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    url = String.format("http://cn.bing.com/search?q=%s", keywords);
                }
                break;
        }
        return url;
    }

    public static String getTranslateEngineUrl(int engine, String sourceText) {

        // Only 1 selects the fragment-based translator with a fixed English-to-Chinese pair; 0 and
        // every other value use the default site.
        String url = null;
        switch (engine) {
            case 1:
                try {
                    url = String.format("http://fanyi.baidu.com/#en/zh/%s", URLEncoder.encode(sourceText, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    url = String.format("http://fanyi.baidu.com/#en/zh/%s", sourceText);
                }
                break;
            default:
                try {
                    url = String.format("http://m.youdao.com//translate?inputtext=%s&type=EN2ZH_CN", URLEncoder.encode(sourceText, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    url = String.format("http://m.youdao.com//translate?inputtext=%s&type=EN2ZH_CN", sourceText);
                }
                break;
        }
        return url;
    }


}

/*
 * Static checks and parsing for addresses: a test for image suffixes, a test for http/https,
 * pulling a search keyword from a query string, and extracting a leading IP host. It also turns a
 * JSON whitelist into home bookmarks or navigation entries. Both whitelist parsers go through
 * parseWhiteSites, so they skip the same entries and use the same title fallback.
 */
package com.garralia.txtw.util;

import android.text.TextUtils;

import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.entity.NavigationEntity;
import com.melsarel.base.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {

    private static final String TAG = "UrlUtil";
    private static final String[] IMAGE_SUFFIXES = {".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp", ".ico"};
    /** 搜索引擎放关键字的参数：百度 word/wd，搜狗 keyword，必应 q */
    private static final String[] KEYWORD_PARAMS = {"word", "wd", "keyword", "q"};
    private static final Pattern WEB_URL = Pattern.compile("^(?i)https?://[^\\s/?#]+\\S*$");
    private static final Pattern IP_URL = Pattern.compile("^((?i)https?://)?(\\d{1,3}\\.){3}\\d{1,3}(?=[:/?#]|$)");
    /** 白名单字段，守护应用发来的是 JSON 数组：[{"name":"标题","url":"网址"}, ...] */
    private static final String WHITE_NAME = "name";
    private static final String WHITE_URL = "url";

    /** 网址路径以图片扩展名结尾 */
    public static boolean isImage(String url) {
        String path = url.toLowerCase(Locale.US);
        // Only the part before '?' is tested, so "a.png?x=1" counts but "a.php?f=a.png" does not.
        // A fragment is not stripped, so "a.png#top" does not count.
        int end = path.indexOf('?');
        path = end >= 0 ? path.substring(0, end) : path;
        for (String suffix : IMAGE_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** http/https 网页地址 */
    public static boolean isRightURL(String url) {
        return url != null && WEB_URL.matcher(url).matches();
    }

    /** 网址中的搜索关键字，没有时返回 null */
    public static String getKeyword(String url) {
        if (TextUtils.isEmpty(url) || url.indexOf('?') < 0) {
            return null;
        }
        String query = url.substring(url.indexOf('?') + 1);
        int hash = query.indexOf('#');
        query = hash >= 0 ? query.substring(0, hash) : query;
        // Names are tried in KEYWORD_PARAMS order, not query order. For "?q=a&wd=b" the wd value
        // "b" wins. A parameter with an empty value, such as "wd=", is passed over.
        for (String name : KEYWORD_PARAMS) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=") && pair.length() > name.length() + 1) {
                    try {
                        // Percent escapes and '+' are decoded as UTF-8. A malformed escape such as
                        // "%zz" makes decode throw IllegalArgumentException, and the raw value is
                        // returned instead.
                        return URLDecoder.decode(pair.substring(name.length() + 1), "utf-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        return pair.substring(name.length() + 1);
                    }
                }
            }
        }
        return null;
    }

    /** IP 地址格式的链接返回其 [协议]IP 部分，如 http://10.1.2.3，否则返回 null */
    public static String ipFormat(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = IP_URL.matcher(url.trim());
        return matcher.find() ? matcher.group() : null;
    }

    /** 白名单转成首页书签 */
    public static List<BookmarkEntity> parseWhiteUrls(String urls) {
        List<BookmarkEntity> list = new ArrayList<BookmarkEntity>();
        for (String[] site : parseWhiteSites(urls)) {
            BookmarkEntity entity = new BookmarkEntity();
            entity.setTitle(site[0]);
            entity.setUrl(site[1]);
            entity.setHome(true);
            list.add(entity);
        }
        return list;
    }

    /** 白名单转成首页导航 */
    public static List<NavigationEntity> parseWhiteUrls2(String urls) {
        List<NavigationEntity> list = new ArrayList<NavigationEntity>();
        for (String[] site : parseWhiteSites(urls)) {
            NavigationEntity entity = new NavigationEntity();
            entity.setTitle(site[0]);
            entity.setUrl(site[1]);
            entity.setOpt(2);
            list.add(entity);
        }
        return list;
    }

    /** {标题, 网址}，没有标题时用网址 */
    private static List<String[]> parseWhiteSites(String urls) {
        List<String[]> sites = new ArrayList<String[]>();
        if (TextUtils.isEmpty(urls)) {
            return sites;
        }
        try {
            // Input that is not a JSON array, or an element that is not an object, stops parsing
            // with a warning. Sites read before that point are kept. Entries without a url are
            // skipped.
            JSONArray array = new JSONArray(urls);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String url = object.optString(WHITE_URL);
                if (!TextUtils.isEmpty(url)) {
                    String name = object.optString(WHITE_NAME);
                    sites.add(new String[]{TextUtils.isEmpty(name) ? url : name, url});
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, e.toString());
        }
        return sites;
    }
}

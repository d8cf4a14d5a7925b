package com.garralia.txtw.utils;

/**
 * Bookmark titles as the older bookmark screens show them. ContentUriWrapper keeps folder titles
 * unique by appending "1"s to a title already in use; that run is the title's suffix. Addresses
 * compared without their scheme.
 */
public class UrlUtils {

    /** "News11" gives "11"; the first character is never part of it. */
    public static String getTitleSuffix(String title) {
        return title.substring(getDisplayTitle(title).length());
    }

    /** "News11" gives "News". */
    public static String getDisplayTitle(String title) {
        if (title == null) {
            return "";
        }
        int end = title.length();
        while (end > 1 && title.charAt(end - 1) == '1') {
            end--;
        }
        return title.substring(0, end);
    }

    /** "http://www.example.com/" gives "www.example.com/": the scheme and its "://" are dropped. */
    public static String analyseUrl(String url) {
        int scheme = url.indexOf("://");
        return scheme < 0 ? url : url.substring(scheme + 3);
    }
}

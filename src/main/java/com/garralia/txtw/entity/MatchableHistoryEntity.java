/*
 * Scores how well a typed query matches a history or bookmark record's URL and title. One of the
 * two constructors copies the source entity's fields into this subclass. match() then calls
 * matchString, which scores the URL and the title separately through matchUrl and matchTitle. It
 * merges the two results into mMatchCount and mMatchLength, which are read back through
 * matchCount() and matchLength(). Those two fields are the only added state, and every match call
 * overwrites them, so they describe only the last query.
 */
package com.garralia.txtw.entity;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可匹配的历史纪录实体类
 */
public class MatchableHistoryEntity extends HistoryEntity {


    /**
     * the serialVersionUID
     */
    private static final long serialVersionUID = -8225437678032815184L;

    public MatchableHistoryEntity(HistoryEntity entity) {
        super();
        set_id(entity.get_id());
        setBookmark(entity.isBookmark());
        setFavIconUrl(entity.getFavIconUrl());
        setIsDeleted(entity.getIsDeleted());
        setLastVisit(entity.getLastVisit());
        setRemoteIconUrl(entity.getRemoteIconUrl());
        setTitle(entity.getTitle());
        setUrl(entity.getUrl());
    }

    /**
     * Unlike the history constructor, this one does not copy the bookmark flag or the last-visit
     * time.
     */
    public MatchableHistoryEntity(BookmarkEntity entity) {
        super();
        set_id(entity.getId());
        setFavIconUrl(entity.getFavIconUrl());
        setIsDeleted(entity.getIsDeleted());
        setRemoteIconUrl(entity.getRemoteIconUrl());
        setTitle(entity.getTitle());
        setUrl(entity.getUrl());
    }

    /**
     * 匹配的次数
     */
    private int mMatchCount;

    /**
     * 匹配的字数
     */
    private int mMatchLength;

    /**
     * Both counters are reset first, so an empty or null query leaves 0/0. If both URL and title
     * hit, the smaller count is kept. Example: for query "ox", URL "foo.com" gives {3,1} (three
     * one-character hits) and title "box" gives {1,2} (a substring hit). The result is count =
     * min(3,1) = 1 and length = max(1,2) = 2. If only one side hits, max simply takes that side's
     * values.
     */
    protected void matchString(String match) {
        mMatchCount = 0;
        mMatchLength = 0;
        if (!TextUtils.isEmpty(match)) {
            int[] urls = matchUrl(match);
            int[] titles = matchTitle(match);

            if (urls[0] != 0 && titles[0] != 0) {
                mMatchCount = Math.min(urls[0], titles[0]);
                mMatchLength = Math.max(urls[1], titles[1]);
            } else {
                mMatchCount = Math.max(urls[0], titles[0]);
                mMatchLength = Math.max(urls[1], titles[1]);
            }
        }
    }

    /**
     * Returns {count, length}. A case-insensitive substring hit gives {1, query length}.
     * Otherwise, every URL character that also occurs anywhere in the query counts once. Each such
     * match is one character long, so length is 1 whenever there is any hit. An empty URL gives
     * {0,0}.
     */
    private int[] matchUrl(String match) {
        int[] count = new int[2];

        if (!TextUtils.isEmpty(this.getUrl())) {
            match = match.toLowerCase();
            String url = this.getUrl().toLowerCase();
            if (url.contains(match)) {
                count[0] = 1;
                count[1] = match.length();
            } else {
                // Escaping keeps query characters such as ']', '^' or '-' from changing the
                // meaning of the character class.
                Pattern p = Pattern.compile("[" + escapeForClass(match) + "]{1,1}");
                Matcher matcher = p.matcher(url);

                while (matcher.find()) {
                    count[0]++;
                    count[1] = Math.max(count[1], matcher.group(0).length());
                }
            }

        }

        // Caps the reported length at the query's length.
        count[1] = Math.min(count[1], match.length());
        return count;
    }

    /**
     * Applies the same scoring as matchUrl to the title instead of the URL.
     */
    private int[] matchTitle(String match) {
        int[] count = new int[2];

        if (!TextUtils.isEmpty(this.getTitle())) {
            match = match.toLowerCase();
            String title = this.getTitle().toLowerCase();
            if (title.contains(match)) {
                count[0] = 1;
                count[1] = match.length();
            } else {
                Pattern p = Pattern.compile("[" + escapeForClass(match) + "]{1,1}");
                Matcher matcher = p.matcher(title);

                while (matcher.find()) {
                    count[0]++;
                    count[1] = Math.max(count[1], matcher.group(0).length());
                }
            }

        }

        count[1] = Math.min(count[1], match.length());
        return count;
    }

    /**
     * Puts a backslash before every code point that is not a letter or digit, so it is read
     * literally inside [...]. Letters and digits stay bare because a backslash before a letter
     * would form an escape sequence. The loop walks code points rather than chars, so surrogate
     * pairs stay together.
     */
    private static String escapeForClass(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (!Character.isLetterOrDigit(cp)) {
                sb.append('\\');
            }
            sb.appendCodePoint(cp);
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    public void match(CharSequence s) {
        if (s != null) {
            String match = s.toString();
            matchString(match);

        }
    }

    /**
     * Requires a non-null query; only the CharSequence overload checks for null.
     */
    public void match(String match) {
        match = match.toString();
        matchString(match);

    }

    public int matchCount() {
        return mMatchCount;
    }

    public int matchLength() {
        return mMatchLength;
    }

}

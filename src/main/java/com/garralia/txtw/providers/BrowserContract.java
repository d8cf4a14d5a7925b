package com.garralia.txtw.providers;

import android.net.Uri;

import com.garralia.txtw.dao.BrowserProvider;

/**
 * The content URIs that the older screens use through ContentUriWrapper, under this version's
 * BrowserProvider. It serves the bookmarks and the history; nothing in the build reads or writes
 * searches or images, which it does not serve.
 */
public class BrowserContract {

    public static final class Bookmarks {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BrowserProvider.AUTHORITY_URI,
                BrowserProvider.TABLE_BOOKMARKS);
    }

    public static final class History {
        public static final Uri CONTENT_URI = BrowserProvider.History.CONTENT_URI;
    }

    public static final class Searches {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BrowserProvider.AUTHORITY_URI, "searches");
    }

    public static final class Images {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BrowserProvider.AUTHORITY_URI, "images");
    }
}

// Stand-in for the X5 SDK's CookieSyncManager: forwards to the platform's.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Wraps the platform's; sync throws unless createInstance ran first.
 */
public class CookieSyncManager {
    private static final CookieSyncManager sInstance = new CookieSyncManager();

    public static CookieSyncManager createInstance(Context context) {
        android.webkit.CookieSyncManager.createInstance(context);
        return sInstance;
    }

    public static CookieSyncManager getInstance() {
        return sInstance;
    }

    public void sync() {
        android.webkit.CookieSyncManager.getInstance().sync();
    }
}

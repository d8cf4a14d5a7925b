// Stand-in for the X5 SDK's WebViewDatabase: forwards to the platform's.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Forwards clears to the platform WebViewDatabase, wrapping it anew per getInstance call.
 */
public class WebViewDatabase {
    private final android.webkit.WebViewDatabase mDatabase;

    private WebViewDatabase(Context context) {
        mDatabase = android.webkit.WebViewDatabase.getInstance(context);
    }

    public static WebViewDatabase getInstance(Context context) {
        return new WebViewDatabase(context);
    }

    public void clearUsernamePassword() {
        mDatabase.clearUsernamePassword();
    }

    public void clearHttpAuthUsernamePassword() {
        mDatabase.clearHttpAuthUsernamePassword();
    }

    public void clearFormData() {
        mDatabase.clearFormData();
    }
}

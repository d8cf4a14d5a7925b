// Stand-in for the note service's client session: a sign-in service, not rebuilt. Nothing signs in
// here, so logging out always succeeds.
package com.evernote.client.android;

import android.content.Context;

public class EvernoteSession {
    public enum EvernoteService { SANDBOX, PRODUCTION }

    private static EvernoteSession sInstance;

    public static synchronized EvernoteSession getInstance(Context ctx, String consumerKey, String consumerSecret,
            EvernoteService service) {
        if (sInstance == null) {
            sInstance = new EvernoteSession();
        }
        return sInstance;
    }

    public void logOut(Context ctx) throws InvalidAuthenticationException {
    }
}

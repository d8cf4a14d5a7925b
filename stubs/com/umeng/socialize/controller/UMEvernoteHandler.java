// Stand-in for the share SDK's note-service platform handler: registers nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMEvernoteHandler extends UMSsoHandler {

    public UMEvernoteHandler(Activity activity) {
    }
}

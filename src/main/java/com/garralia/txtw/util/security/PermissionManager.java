/*
 * Reads permission names from the Security annotation on the callback's Activity class. Each
 * permission already granted is reported at once through the callback, and the rest are asked for
 * in a single system request with REQUEST_CODE. An Activity without the annotation gets no
 * callback, and the outcome of the system request is not handled here.
 */
package com.garralia.txtw.util.security;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 按 Activity 类上的 {@link Security} 注解申请运行时权限。
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 0x51;

    public interface Callback {
        Activity getActivity();

        void onPermissionResult(@NonNull String permission, boolean granted);
    }

    private final Callback mCallback;

    public PermissionManager(Callback callback) {
        mCallback = callback;
    }

    /** 已授予的直接回调，其余一次性向系统申请 */
    public void requestPermission() {
        Activity activity = mCallback.getActivity();
        Security security = activity.getClass().getAnnotation(Security.class);
        if (security == null) {
            return;
        }
        // For {CAMERA, LOCATION} with only camera granted, onPermissionResult(CAMERA, true) fires
        // before location is requested.
        List<String> denied = new ArrayList<String>();
        for (String permission : security.value()) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                mCallback.onPermissionResult(permission, true);
            } else {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), REQUEST_CODE);
        }
    }
}

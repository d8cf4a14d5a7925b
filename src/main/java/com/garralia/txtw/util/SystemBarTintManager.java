/*
 * Puts a plain View, as tall as the system status bar, at the top of the window's decor view so
 * that a colour or drawable set on it shows behind a translucent status bar. The view stays hidden
 * until setStatusBarTintEnabled(true) is called. setTintColorFixLayout separately makes the first
 * content child fit system windows, so that child is padded below the bar.
 */
package com.garralia.txtw.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * KitKat 的半透明状态栏着色：在状态栏后面铺一个有颜色的 View。
 */
public class SystemBarTintManager {

    private final Activity mActivity;
    private final View mStatusBarTintView;
    private final int mStatusBarHeight;

    public SystemBarTintManager(Activity activity) {
        mActivity = activity;
        // The height comes from the platform's status_bar_height dimension. When that resource is
        // not found the id is 0, and the tint view gets zero height.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        mStatusBarHeight = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        mStatusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mStatusBarHeight, Gravity.TOP);
        mStatusBarTintView.setLayoutParams(params);
        // Starts GONE, so a colour set before enabling stays invisible.
        mStatusBarTintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }

    public void setStatusBarTintResource(int res) {
        mStatusBarTintView.setBackgroundResource(res);
    }

    /** 内容让出状态栏的高度，不被半透明状态栏盖住 */
    public void setTintColorFixLayout() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(true);
        }
    }
}

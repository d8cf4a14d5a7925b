/*
 * Manages three tip overlays that are added into a host container and switched by visibility: a
 * network-failure tip, a web-page tip (with "unreachable" and "error" sub-views) and a data tip
 * (with "server error" and "empty" sub-views). Each show method first hides every tip, so only the
 * requested overlay stays visible. Night-mode switches and configuration changes re-inflate all
 * three from portrait or landscape layouts. Each reload keeps the old parent, the container
 * visibility and the sub-view visibility. The retry and refresh buttons run the runnable given to
 * setRetryRunnable, and the setup button opens the wireless settings screen. getSnapshot turns
 * whichever overlay is visible into a half-scale thumbnail.
 */
package com.garralia.txtw.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralia.txtw.R;
import com.garralia.txtw.util.AppPreference;
import com.melsarel.base.utils.BitmapUtils;

public class TipController extends BaseController implements View.OnClickListener {

    private View mNetworkTip;
    private View mDataFailTip;
    private View mWebErrorTip;
    /**
     * Run by both the retry and the refresh button; while it is null those clicks do nothing.
     */
    private Runnable mTryRunnable;
    /**
     * Night mode last applied, read from preferences at construction; switchNightMode compares
     * against it to skip reloading when the mode has not changed.
     */
    private boolean mNightMode;

    /**
     * No tip view exists yet here, so each load method starts it detached and GONE; the views only
     * appear on screen after attachTo.
     */
    public TipController(Context context) {
        super(context);
        mNightMode = AppPreference.getNightMode(context);
        loadNetworkFailTip(context);
        loadWebErrorTip(context);
        loadDataErrorTip(context);
    }

    @Override
    public void onClick(View v) {
        // retry_btn lives in the data tip and refresh_btn in the network tip; both share the same
        // retry runnable.
        switch (v.getId()) {
            case R.id.retry_btn:
            case R.id.refresh_btn:
                if (mTryRunnable != null) {
                    mTryRunnable.run();
                }
                break;

            case R.id.setup:
                Intent intent = null;
                // API 11 and later use the public wireless-settings action; older platforms open
                // the settings component directly with a VIEW action.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                getContext().startActivity(intent);
                break;
        }
    }

    /**
     * 把提示界面绑定到contentView中
     */
    public void attachTo(ViewGroup contentView){
        // Adds all three views in one call, so it belongs once per container; addView throws if a
        // view already has a parent. Later children draw over earlier ones in default drawing
        // order.
        contentView.addView(mNetworkTip);
        contentView.addView(mWebErrorTip);
        contentView.addView(mDataFailTip);
    }

    public void setRetryRunnable(Runnable runnable) {
        mTryRunnable = runnable;
    }

    /**
     * 显示网络无法连接提示
     */
    public void showNetworkFailTip() {
        // Hiding everything first keeps a previously shown tip from staying visible under this
        // one.
        dismissAllTip();
        mNetworkTip.setVisibility(View.VISIBLE);
    }

    /**
     * 取消网络无法连接提示
     */
    public void dismissNetworkFailTip () {
        mNetworkTip.setVisibility(View.GONE);
    }

    /**
     * 显示网页无法打开提示
     */
    public void showWebUnreachableTip() {
        dismissAllTip();
        mWebErrorTip.setVisibility(View.VISIBLE);
        // The web tip has two alternative messages, so showing one explicitly hides the other.
        mWebErrorTip.findViewById(R.id.web_unreachable).setVisibility(View.VISIBLE);
        mWebErrorTip.findViewById(R.id.web_error).setVisibility(View.GONE);
    }

    /**
     * 取消网页无法打开提示
     */
    public void dismissWebUnreachableTip () {
        // Hiding the container hides both sub-views on screen, whichever one was set visible.
        mWebErrorTip.findViewById(R.id.web_unreachable).setVisibility(View.GONE);
        mWebErrorTip.setVisibility(View.GONE);
    }

    /**
     * 显示网页发生错误提示
     */
    public void showWebErrorTip() {
        dismissAllTip();
        mWebErrorTip.setVisibility(View.VISIBLE);
        mWebErrorTip.findViewById(R.id.web_error).setVisibility(View.VISIBLE);
        mWebErrorTip.findViewById(R.id.web_unreachable).setVisibility(View.GONE);

    }

    /**
     * 取消网页发生错误提示
     */
    public void dismissErrorTip () {
        mWebErrorTip.findViewById(R.id.web_error).setVisibility(View.GONE);
        mWebErrorTip.setVisibility(View.GONE);
    }

    /**
     * 隐藏所有提示
     */
    public void dismissAllTip() {
        // Each dismiss also sets its container GONE, so the web and data containers are set GONE
        // twice here, which has no further effect.
        dismissNetworkFailTip ();
        dismissWebUnreachableTip();
        dismissErrorTip();
        dismissServerFailRetry();
        dismissEmptyDataTip();
    }

    /**
     * Checks the tips in a fixed order (network, data, web) and snapshots the first visible one at
     * 0.5 scale in RGB_565 (no alpha); it returns null when none is visible.
     */
    public Bitmap getSnapshot () {
        if (mNetworkTip.getVisibility() == View.VISIBLE) {
            return BitmapUtils.createViewThumbnail(mNetworkTip, 0.5f, Bitmap.Config.RGB_565);
        } else if (mDataFailTip.getVisibility() == View.VISIBLE) {
            return BitmapUtils.createViewThumbnail(mDataFailTip, 0.5f, Bitmap.Config.RGB_565);
        } else if (mWebErrorTip.getVisibility() == View.VISIBLE) {
            return BitmapUtils.createViewThumbnail(mWebErrorTip, 0.5f, Bitmap.Config.RGB_565);
        } else {
            return null;
        }
    }

    /**
     * 显示数据请求失败提示
     */
    public void showServerFailRetry() {
        dismissAllTip();
        mDataFailTip.setVisibility(View.VISIBLE);
        // empty_tip is not touched here because dismissAllTip just set it GONE, leaving only the
        // error message shown.
        mDataFailTip.findViewById(R.id.data_error).setVisibility(View.VISIBLE);
    }

    /**
     * 取消数据请求失败提示
     */
    public void dismissServerFailRetry() {
        mDataFailTip.findViewById(R.id.data_error).setVisibility(View.GONE);
        mDataFailTip.setVisibility(View.GONE);
    }

    /**
     * 显示数据为空提示
     */
    public void showEmptyDataTip() {
        dismissAllTip();
        mDataFailTip.setVisibility(View.VISIBLE);
        mDataFailTip.findViewById(R.id.empty_tip).setVisibility(View.VISIBLE);
    }

    /**
     * 取消数据为空提示
     */
    public void dismissEmptyDataTip() {
        mDataFailTip.findViewById(R.id.empty_tip).setVisibility(View.GONE);
        mDataFailTip.setVisibility(View.GONE);
    }

    /**
     * 切换夜间模式
     */
    public void switchNightMode (boolean isNight) {
        // Returning early avoids re-inflating three views when the mode is unchanged.
        if (mNightMode == isNight) {
            return;
        }
        mNightMode = isNight;
        loadNetworkFailTip(getContext());
        loadWebErrorTip(getContext());
        loadDataErrorTip(getContext());
    }

    /**
     * Replaces the network tip with a fresh inflation for the current orientation. It detaches the
     * old view and remembers its parent and visibility, then re-adds and restores them. On the
     * first call the field is null, so the parent stays null and visibility stays GONE.
     */
    private void loadNetworkFailTip(Context context) {
        int visibility = View.GONE;
        ViewGroup parent = null;
        if (mNetworkTip != null) {
            parent = (ViewGroup) mNetworkTip.getParent();
            if (parent != null) {
                parent.removeView(mNetworkTip);
            }
            visibility = mNetworkTip.getVisibility();
        }

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Inflated with no root; the view only gets a parent through attachTo or the re-add
            // below.
            mNetworkTip = LayoutInflater.from(context).inflate(
                    R.layout.network_fail_tip_portrait, null);
        } else {
            mNetworkTip = LayoutInflater.from(context).inflate(R.layout.network_fail_tip_land,
                    null);
        }

        if (parent != null) {
            // addView appends, so a reloaded tip moves to the end of the parent's children, after
            // the other tips.
            parent.addView(mNetworkTip);
        }
        mNetworkTip.setVisibility(visibility);

        // A freshly inflated view has no listeners, so both buttons are rebound on every reload.
        mNetworkTip.findViewById(R.id.refresh_btn).setOnClickListener(this);
        mNetworkTip.findViewById(R.id.setup).setOnClickListener(this);
    }

    /**
     * Works like loadNetworkFailTip but also saves both sub-view visibilities. For example, a
     * rotation while "unreachable" is shown keeps that message instead of falling back to GONE.
     */
    private void loadWebErrorTip(Context context) {
        int tipVisibility = View.GONE;
        int unreachableVisibility = View.GONE;
        int errorVisibility = View.GONE;
        ViewGroup parent = null;
        if (mWebErrorTip != null) {
            parent = (ViewGroup) mWebErrorTip.getParent();
            if (parent != null) {
                parent.removeView(mWebErrorTip);
            }

            tipVisibility = mWebErrorTip.getVisibility();
            unreachableVisibility = mWebErrorTip.findViewById(R.id.web_unreachable)
                    .getVisibility();
            errorVisibility = mWebErrorTip.findViewById(R.id.web_error).getVisibility();
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWebErrorTip = LayoutInflater.from(getContext()).inflate(
                    R.layout.web_error_tip_portrait, null);
        } else {
            mWebErrorTip = LayoutInflater.from(getContext()).inflate(R.layout.web_error_tip_land,
                    null);
        }

        if (parent != null) {
            parent.addView(mWebErrorTip);
        }
        mWebErrorTip.setVisibility(tipVisibility);
        mWebErrorTip.findViewById(R.id.web_unreachable).setVisibility(unreachableVisibility);
        mWebErrorTip.findViewById(R.id.web_error).setVisibility(errorVisibility);
    }

    /**
     * Same reload scheme for the data tip, preserving the container, data_error and empty_tip
     * visibilities across re-inflation.
     */
    private void loadDataErrorTip(Context context) {
        int tipVisibility = View.GONE;
        int dataErrorVisibility = View.GONE;
        int emptyVisibility = View.GONE;
        ViewGroup parent = null;
        if (mDataFailTip != null) {
            parent = (ViewGroup) mDataFailTip.getParent();
            if (parent != null) {
                parent.removeView(mDataFailTip);
            }
            tipVisibility = mDataFailTip.getVisibility();
            dataErrorVisibility = mDataFailTip.findViewById(R.id.data_error).getVisibility();
            emptyVisibility = mDataFailTip.findViewById(R.id.empty_tip).getVisibility();
        }

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDataFailTip = LayoutInflater.from(getContext()).inflate(
                    R.layout.data_fail_tip_portrait, null);
        } else {
            mDataFailTip = LayoutInflater.from(getContext()).inflate(R.layout.data_fail_tip_land,
                    null);
        }
        // Bound before the re-add so the retry button works as soon as the view is back in its
        // parent.
        mDataFailTip.findViewById(R.id.retry_btn).setOnClickListener(this);

        if (parent != null) {
            parent.addView(mDataFailTip);
        }
        mDataFailTip.setVisibility(tipVisibility);
        mDataFailTip.findViewById(R.id.data_error).setVisibility(dataErrorVisibility);
        mDataFailTip.findViewById(R.id.empty_tip).setVisibility(emptyVisibility);
    }

    /**
     * 屏幕旋转时使用的方法
     */
    public void onConfigurationChanged(Configuration configuration) {
        // The layout choice comes from the context's current resources configuration, so this must
        // run after the new orientation is in effect.
        loadNetworkFailTip(getContext());
        loadWebErrorTip(getContext());
        loadDataErrorTip(getContext());
    }

}

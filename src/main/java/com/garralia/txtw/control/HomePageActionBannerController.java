/*
 * Inflates the home page action bar, sends clicks on its six buttons to an IActionBannerListener,
 * and provides setters that change button state, the tab count and the background. attach must run
 * first: every other method reads mRoot, which stays null until then.
 */
package com.garralia.txtw.control;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.interfaces.IActionBannerListener;

/**
 * 主页的ActionBar控制器类
 */
public class HomePageActionBannerController implements View.OnClickListener {
    private IActionBannerListener mListener;
    private Activity mContext;
    /**
     * Root of the inflated bar; null before attach.
     */
    private View mRoot;

    public HomePageActionBannerController(Activity context, IActionBannerListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * 创建ActionBar的View并绑定事件
     * @param parentView 父控件
     */
    public View attach(ViewGroup parentView) {
        // Inflated with attachToRoot false, so the caller must add the returned view to a parent
        // itself.
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.action_bar_new, parentView, false);
        mRoot.findViewById(R.id.menu).setOnClickListener(this);
        mRoot.findViewById(R.id.action_banner_back).setOnClickListener(this);
        mRoot.findViewById(R.id.action_banner_forward).setOnClickListener(this);
        mRoot.findViewById(R.id.multi_lay).setOnClickListener(this);
        mRoot.findViewById(R.id.action_banner_main_page).setOnClickListener(this);
        mRoot.findViewById(R.id.stop_loading).setOnClickListener(this);
        return mRoot;
    }

    /**
     * 更新前進后退按钮
     * @param enableForward
     * @param enableBackward
     */
    public void updateBackwardAndForwardBtn(boolean enableForward, boolean enableBackward) {
        // The parameter order is forward then backward; each flag is applied to its own button.
        mRoot.findViewById(R.id.action_banner_back).setEnabled(enableBackward);
        mRoot.findViewById(R.id.action_banner_forward).setEnabled(enableForward);
    }

    /**
     * 显示停止加载按钮
     * @param isShow
     */
    public void showStopActionBtn(boolean isShow) {
        // The stop button and the forward button share the slot. Showing one sets the other GONE,
        // so the hidden one takes no space.
        if (isShow) {
            mRoot.findViewById(R.id.stop_loading).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.action_banner_forward).setVisibility(View.GONE);
        } else {
            mRoot.findViewById(R.id.stop_loading).setVisibility(View.GONE);
            mRoot.findViewById(R.id.action_banner_forward).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置已开启标签数
     * @param count 标签数
     */
    public void setWebTabCount(int count) {
        // A zero or negative count shows empty text instead of "0".
        if (count > 0) {
            ((TextView) mRoot.findViewById(R.id.action_banner_multi_bookmark)).setText(String.valueOf(count));
        } else {
            ((TextView) mRoot.findViewById(R.id.action_banner_multi_bookmark)).setText("");
        }
    }

    public void setBackAndForwardBackground(int drawableSrc) {
        ((ImageView) mRoot.findViewById(R.id.forward_backward_bg)).setImageResource(drawableSrc);
    }

    @Override
    public void onClick(View v) {
        // With no listener, clicks are ignored.
        if (mListener == null) return;
        switch (v.getId()) {
            case R.id.action_banner_back:
                mListener.backward();
                break;
            case R.id.action_banner_forward:
                mListener.forward();
                break;
            case R.id.multi_lay:
                mListener.openWebViewGroup();
                break;
            case R.id.menu:
                mListener.openMenu(v);
                break;
            case R.id.action_banner_main_page:
                // Passes the hosting activity so the listener can navigate from it.
                mListener.gotoMainPage(mContext);
                break;
            case R.id.stop_loading:
                mListener.stopLoading();
                break;
        }
    }

    public View getRootView() {
        return mRoot;
    }
}

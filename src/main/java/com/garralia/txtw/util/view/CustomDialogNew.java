/*
 * Provides a dialog with a fixed frame layout whose title, body and buttons are filled in after it
 * is built. Both constructors run init, which sizes the window, installs the frame through the
 * superclass and wires the cancel and confirm buttons to run a stored listener and then close the
 * dialog. The setContentView overloads put views into the frame's content container instead of
 * replacing the frame, so callers swap only the body. The button setters store listeners in fields
 * that the click handlers read at click time.
 */
package com.garralia.txtw.util.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.interfaces.AutoFitDialog;
import com.melsarel.base.utils.ScreenUtil;

public class CustomDialogNew extends Dialog implements AutoFitDialog {

    /**
     * Optional callbacks run by the button handlers set up in init before the dialog closes; while
     * null, the button only closes the dialog.
     */
    private View.OnClickListener mPositiveClick;
    private View.OnClickListener mNegativeClick;

    public CustomDialogNew(Context context) {
        super(context);
        init(context);
    }

    public CustomDialogNew(Context context, int themeResId) {
        super(context, themeResId);
        init(context);

    }

    /**
     * 初始化弹出框
     */
    protected void init(Context context) {
        // Runs from both constructors and must finish before any setter is used, because every
        // setter looks up views that exist only once the frame layout below is installed.
        Window window = this.getWindow();

        //去掉Window的默认padding值
        window.getDecorView().setPadding(0, 0, 0, 0);

        //window宽，高设置
        int screenWidth = ScreenUtil.getScreenWidth(context);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the smaller of 85% of the screen and 350 dp; e.g. on a 1080 px screen where
        // 350 dp converts to 1050 px, 918 px is used, and where it converts to 700 px the cap
        // wins.
        lp.width = (int) Math.min((int) (screenWidth * 0.85f),
        		ScreenUtil.convertDpToPixel(350.0f, context)); // 占屏幕85%
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // The superclass version is called because this class's own setContentView overloads only
        // fill the content container, which does not exist until this frame is inflated.
        super.setContentView(R.layout.custom_dialog_layout_new);

        (findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeClick != null) {
                    mNegativeClick.onClick(v);
                }
                // cancel rather than dismiss, so a cancel listener registered on the dialog also
                // fires for this button, unlike the confirm button.
                cancel();
            }
        });
        (findViewById(R.id.dialog_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveClick != null) {
                    mPositiveClick.onClick(v);
                }
                dismiss();
            }
        });

    }

    @Override
    public void setTitle(CharSequence title) {
        
        // The title view is revealed on demand; a null or empty title falls back to the tip string
        // resource.
        findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.dialog_title)).setText(TextUtils.isEmpty(title) ? getContext()
                .getString(R.string.tip) : title);
    }

    @Override
    public void setTitle(int titleId) {
        TextView tv = (TextView) findViewById(R.id.dialog_title);

        findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
        // An id of zero or below counts as absent and is replaced by the tip string.
        tv.setText(titleId > 0 ? getContext().getString(titleId) : getContext().getString(R.string.tip));
    }

    /**
     * Same as setTitle(int), plus a text color that is a packed ARGB value passed to setTextColor,
     * not a color resource id.
     */
    public void setTitle(int titleId,int color) {
        TextView tv = (TextView) findViewById(R.id.dialog_title);

        findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
        tv.setTextColor(color);
        tv.setText(titleId > 0 ? getContext().getString(titleId) : getContext().getString(R.string.tip));
    }

    @Override
    public void setContentView(View view) {
        // Every setContentView overload empties the container first, so the body holds at most one
        // child and each call replaces the previous content.
        ViewGroup container = (ViewGroup) findViewById(R.id.content_container);
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup container = (ViewGroup) findViewById(R.id.content_container);
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // With attachToRoot true, the inflated root is added straight into the container using the
        // container's layout params.
        LayoutInflater.from(getContext()).inflate(layoutResID, container, true);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup container = (ViewGroup) findViewById(R.id.content_container);
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(view, params);
    }

    /**
     * Inflates without attaching, then adds the view itself, so v is the layout root and can be
     * handed to the listener for binding; a null listener is skipped.
     */
    public void setContentView(int layoutResID, OnBindContentListener listener) {
        ViewGroup container = (ViewGroup) findViewById(R.id.content_container);
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        View v = LayoutInflater.from(getContext()).inflate(layoutResID, container, false);
        container.addView(v);
        if (listener != null) {
            listener.onBind(container, v);
        }
    }

    /**
     * Stores the listener for the confirm handler set up in init and reveals both the button row
     * and the confirm button; an empty name falls back to the confirm string.
     */
    public void setPositiveClickListener(String buttonName, View.OnClickListener listener) {
        mPositiveClick = listener;

        findViewById(R.id.dialog_button_layout).setVisibility(View.VISIBLE);
        Button btn = (Button) findViewById(R.id.dialog_confirm);
        btn.setVisibility(View.VISIBLE);
        btn.setText(TextUtils.isEmpty(buttonName) ? getContext().getString(R.string.confirm) : buttonName);

    }

    /**
     * Mirror of the positive setter for the cancel button, whose handler calls cancel after the
     * stored listener.
     */
    public void setNegativeClickListener(String buttonName, View.OnClickListener listener) {
        mNegativeClick = listener;

        findViewById(R.id.dialog_button_layout).setVisibility(View.VISIBLE);
        Button btn = (Button) findViewById(R.id.dialog_cancel);
        btn.setVisibility(View.VISIBLE);
        btn.setText(TextUtils.isEmpty(buttonName) ? getContext().getString(R.string.cancel) : buttonName);
    }

    /**
     * Replaces the handler installed in init, so the stored positive listener and the automatic
     * dismiss no longer run and the dialog stays open unless the given listener closes it; unlike
     * setPositiveClickListener it does not reveal the button row.
     */
    public void setPositiveClickListenerWithoutDismiss(String name, View.OnClickListener listener) {
        Button btn = (Button) findViewById(R.id.dialog_confirm);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(listener);
        btn.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.confirm) : name);
    }

    @Override
    public void autoFitScreen(Context context) {
        Window window = this.getWindow();

        //去掉Window的默认padding值
        window.getDecorView().setPadding(0, 0, 0, 0);

        //window宽，高设置
        int screenWidth = ScreenUtil.getScreenWidth(context);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) Math.min((int) (screenWidth * 0.85f), ScreenUtil.convertDpToPixel(350.0f, context)); // 占屏幕85%
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Called by the two-argument setContentView with the container and the inflated layout root
     * after the root has been attached.
     */
    public interface OnBindContentListener {
        void onBind(ViewGroup container, View view);
    }
}

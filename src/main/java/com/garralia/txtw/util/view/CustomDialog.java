/*
 * Dialog built on a fixed frame layout with a title bar, a content container and cancel and
 * confirm buttons, sized to 85% of the screen width but no more than 350dp. init installs the
 * frame through super.setContentView. Every setContentView overload here replaces only the
 * children of content_container, so the frame itself is never swapped out. The title and button
 * setters make their parts visible when called, and the built-in button handlers run the stored
 * listener before closing the dialog.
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

public class CustomDialog extends Dialog implements AutoFitDialog {
	private View.OnClickListener mNegativeClick;
	private View.OnClickListener mPositiveClick;

	public CustomDialog(Context context) {
		super(context);
		init(context);
	}
	
	public CustomDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }
	
	protected void init(Context context){
		Window dialogWindow = getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		int width = ScreenUtil.getScreenWidth(context);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Width is the smaller of 85% of the screen and 350dp: a 720px screen at density 2 gives
        // min(612, 700) = 612px, while a 1600px screen gives 700px.
        params.width = (int) Math.min((int)(width*0.85F),ScreenUtil.convertDpToPixel(350.0f,context));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        // Must go through super, because this class's setContentView overloads fill
        // content_container, which exists only once this layout is set.
        super.setContentView(R.layout.custom_dialog_layout);
        Button cancel_btn = (Button)this.findViewById(R.id.dialog_cancel);
        cancel_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Cancel runs the caller's listener first and then cancel(), which also fires any
				// OnCancelListener; the confirm handler below uses dismiss() instead.
				if(mNegativeClick != null){
					mNegativeClick.onClick(v);
				}
				CustomDialog.this.cancel();
			}
        	
        });
        Button confirm_btn = (Button)this.findViewById(R.id.dialog_confirm);
        confirm_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mPositiveClick != null){
					mPositiveClick.onClick(v);
				}
				CustomDialog.this.dismiss();
			}
        	
        });
	}

	/**
	 * you can set another style of title 
	 * @param title
	 */
	@Override
	public void setTitle(CharSequence title){
		findViewById(R.id.title_lay).setVisibility(View.VISIBLE);
		TextView title_tv = (TextView)this.findViewById(R.id.dialog_title);
		// A null or empty title falls back to the tip string.
		title_tv.setText(TextUtils.isEmpty(title)? this.getContext().getString(R.string.tip):title);
	}
	
	@Override
	public void setTitle(int titleId) {
		TextView title_tv = (TextView)this.findViewById(R.id.dialog_title);
		findViewById(R.id.title_lay).setVisibility(View.VISIBLE);
		// An id of 0 or below falls back to the tip string instead of being looked up.
		title_tv.setText(titleId <= 0? this.getContext().getString(R.string.tip):this.getContext().getString(titleId));
	}
	
	public void setTitle(int titleId, int titleColor) {
		TextView title_tv = (TextView)this.findViewById(R.id.dialog_title);
		findViewById(R.id.title_lay).setVisibility(View.VISIBLE);
		title_tv.setTextColor(titleColor);
		title_tv.setText(titleId <= 0? this.getContext().getString(R.string.tip):this.getContext().getString(titleId));
	}
	
	@Override
	public void setContentView(View contentView) {
		ViewGroup container = (ViewGroup) CustomDialog.this
				.findViewById(R.id.content_container);
		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}
		container.addView(contentView);
	}
	
	@Override
	public void setContentView(int contentLayoutId) {
        ViewGroup container = (ViewGroup) CustomDialog.this.findViewById(R.id.content_container);
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Inflated straight into the container with attachToRoot set to true, so the layout's own
        // params apply.
        LayoutInflater.from(getContext()).inflate(contentLayoutId, container, true);
    }
	
	@Override
	public void setContentView(View contentView, ViewGroup.LayoutParams params) {
		ViewGroup container = (ViewGroup) CustomDialog.this
				.findViewById(R.id.content_container);
		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}
		container.addView(contentView, params);
	}
	
	/**
	 * 添加自定义内容View
	 * @param contentLayoutId
	 * @param bindContentListener
	 */
    public void setContentView(int contentLayoutId,OnBindContentListener bindContentListener){
    	ViewGroup container = (ViewGroup) CustomDialog.this.findViewById(R.id.content_container);
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Inflated against the container without attaching, so its layout params are generated for
        // that container. It is then added and passed, along with the container, to the callback
        // for binding.
        View contentView = LayoutInflater.from(getContext()).inflate(contentLayoutId, container, false);
        container.addView(contentView);
        if(bindContentListener != null) {
        	bindContentListener.onBind(container,contentView);
        }
    }
	
	public void setPositiveClickListener(String positiveLable, View.OnClickListener positiveListener){
		// Stored for the built-in confirm handler, which calls it and then dismisses the dialog.
		mPositiveClick = positiveListener;
		findViewById(R.id.dialog_button_layout).setVisibility(View.VISIBLE);
		Button confirm_btn = (Button)this.findViewById(R.id.dialog_confirm);
		confirm_btn.setVisibility(View.VISIBLE);
		confirm_btn.setText(TextUtils.isEmpty(positiveLable)? this.getContext().getString(R.string.confirm):positiveLable);
		// The separator appears only once both buttons are visible, whichever setter runs second.
		if(findViewById(R.id.dialog_cancel).getVisibility() == View.VISIBLE){
			findViewById(R.id.btn_separator).setVisibility(View.VISIBLE);
		}
	}
	
	public void setNegativeClickListener(String negativeLable, View.OnClickListener negativeListener){
		mNegativeClick = negativeListener;
		findViewById(R.id.dialog_button_layout).setVisibility(View.VISIBLE);
		Button cancel_btn = (Button)this.findViewById(R.id.dialog_cancel);
		cancel_btn.setVisibility(View.VISIBLE);
		cancel_btn.setText(TextUtils.isEmpty(negativeLable)? this.getContext().getString(R.string.cancel):negativeLable);
		if(findViewById(R.id.dialog_confirm).getVisibility() == View.VISIBLE){
			findViewById(R.id.btn_separator).setVisibility(View.VISIBLE);
		}
	} 
	
	public void setPositiveClickListenerWithoutDismiss(String positiveLable, View.OnClickListener positiveListener){
		Button confirm_btn = (Button)this.findViewById(R.id.dialog_confirm);
		confirm_btn.setVisibility(View.VISIBLE);
		// Replaces the built-in confirm handler, so the dialog stays open and mPositiveClick is no
		// longer called. Unlike setPositiveClickListener, it leaves dialog_button_layout's
		// visibility as it is.
		confirm_btn.setOnClickListener(positiveListener);
		confirm_btn.setText(TextUtils.isEmpty(positiveLable)? this.getContext().getString(R.string.confirm):positiveLable);
		if(findViewById(R.id.dialog_cancel).getVisibility() == View.VISIBLE){
			findViewById(R.id.btn_separator).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void autoFitScreen(Context context) {
    	// Repeats init's sizing with the given context, so calling it again after the screen width
    	// changes recomputes the width.
    	Window dialogWindow = getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		int width = ScreenUtil.getScreenWidth(context);
	    WindowManager.LayoutParams params = dialogWindow.getAttributes();
	    params.width = (int) Math.min((int)(width*0.85F),ScreenUtil.convertDpToPixel(350.0f,context));
	    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    dialogWindow.setAttributes(params);
	}
	
	/**
	 * Callback for setContentView(int, OnBindContentListener); it receives the container and the
	 * content view just added to it.
	 */
	public interface OnBindContentListener{
		void onBind(ViewGroup contentContainer,View contentView);
	}
	
	
}

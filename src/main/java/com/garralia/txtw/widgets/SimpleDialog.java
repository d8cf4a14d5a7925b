/*
 * Shows a confirm/cancel dialog nine tenths of the screen wide, with a title, a message, two
 * buttons and an optional checkbox. The constructor inflates the layout, binds the views and
 * installs a default cancel action that dismisses the dialog. Callers then use the setters to fill
 * in text and listeners. Every setter works on views bound in the constructor.
 */
package com.garralia.txtw.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.melsarel.base.utils.ScreenUtil;

public class SimpleDialog extends Dialog {

	private TextView title;
	private TextView content;
	private Button confirmButton;
	private Button cancelButton;
	/* 添加的CheckBox控件 */
	private CheckBox signBtn;

	public SimpleDialog(Context context) {
		super(context, R.style.transparentDialogTheme);

		View contentView = (View) LayoutInflater.from(getContext()).inflate(
				R.layout.simpledialog, null);
		// The quotient is cast to int before it is multiplied by 9, so a 1080-pixel width gives
		// 108 * 9 = 972, and 1085 also gives 972.
		int width = (int) (ScreenUtil.getScreenWidth(getContext()) / 10) * 9;
		setContentView(contentView, new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// setView must run first, because setListener reaches cancelButton through
		// setCancelListener and would hit a null field otherwise.
		setView();
		setListener();
	}

	private void setView() {
		title = (TextView) findViewById(R.id.dialog_title);
		content = (TextView) findViewById(R.id.dialog_content);
		confirmButton = (Button) findViewById(R.id.dialog_confirm);
		cancelButton = (Button) findViewById(R.id.dialog_cancel);
		signBtn = (CheckBox) findViewById(R.id.cb_sign);
	}

	private void setListener() {
		// This is only a default. A later setCancelListener call replaces it, because a view keeps
		// a single click listener, so a custom cancel action must dismiss the dialog itself if
		// that is wanted.
		setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	public void setCustomTitle(String text) {
		title.setText(text);
	}

	/**
	 * The int overloads take string resource IDs, not numbers to display.
	 */
	public void setCustomTitle(int resId) {
		title.setText(resId);
	}

	public void setCustomContent(String text) {
		content.setText(text);
	}

	public void setCustomContent(int resId) {
		content.setText(resId);
	}

	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	public void setConfirmText(int resId) {
		confirmButton.setText(resId);
	}

	/**
	 * The confirm button gets no default action, so it does nothing until a listener is set here,
	 * and that listener must call dismiss itself.
	 */
	public void setConfirmListener(View.OnClickListener onClickListener) {
		confirmButton.setOnClickListener(onClickListener);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setCancelText(int resId) {
		cancelButton.setText(resId);
	}

	public void setCancelListener(View.OnClickListener onClickListener) {
		cancelButton.setOnClickListener(onClickListener);
	}

	public void disableCancelButton() {
		// GONE also frees the button's space in the layout, and nothing in this class makes the
		// button visible again.
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * Returns whether the sign checkbox is checked.
	 * 
	 * @return true if checked
	 */

	public boolean getSign() {
		return signBtn.isChecked();
	}

	/**
	 * Sets the sign checkbox text and makes it visible.
	 * 
	 * @param text
	 */
	public void setSign(String text) {
		signBtn.setText(text);
		signBtn.setVisibility(View.VISIBLE);
	}

	public void setSign(int resId) {
		signBtn.setText(resId);
		signBtn.setVisibility(View.VISIBLE);
	}

}

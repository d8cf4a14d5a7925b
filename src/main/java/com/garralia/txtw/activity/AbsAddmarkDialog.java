/*
 * Base for the no-title add or edit bookmark dialog. onContentChanged looks up the sure and cancel
 * buttons and sends their clicks through one listener: sure calls the subclass's doSureAction and
 * cancel dismisses. doExtras casts pContext to BookmarksBoardEditor so subclasses can reach the
 * editor activity through mInstance.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.widgets.AbstractNoTitleDialog;

/**
 * 添加书签弹出框
 *
 */
public abstract class AbsAddmarkDialog extends AbstractNoTitleDialog {
	/**
	 * Set in doExtras by casting pContext, so the dialog must be created with a
	 * BookmarksBoardEditor as its context or the cast throws ClassCastException.
	 */
	protected BookmarksBoardEditor mInstance;
	protected Button mSureBtn;
	protected Button mCancelBtn;
	EditText name_input_addmark;
	EditText site_input_addmark;
	protected boolean isEditState;
	
	public AbsAddmarkDialog(Context context, boolean need) {
		super(context, need);
	}

	public AbsAddmarkDialog(Context context, boolean isFolder,
			boolean need) {
		super(context, isFolder, need);

	}

	public AbsAddmarkDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public AbsAddmarkDialog(Context context, int theme,
			boolean need) {
		super(context, theme, need);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons are told apart by view id, which lets one listener serve both; any other
				// id falls through and does nothing.
				switch (v.getId()) {
				case R.id.btn_sure:
					doSureAction();
					break;
				case R.id.btn_cancel:
					dismiss();
					break;
				}
			}
		};
		// 绑定各按钮
		mSureBtn = (Button) findViewById(R.id.btn_sure);
		mCancelBtn = (Button) findViewById(R.id.btn_cancel);
		mSureBtn.setOnClickListener(clickListener);
		mCancelBtn.setOnClickListener(clickListener);
		textView=(TextView) findViewById(R.id.textView2);

	}

	@Override
	protected void doExtras() {
		// Subclasses reach the editor activity through this field inside doSureAction.
		mInstance = (BookmarksBoardEditor) pContext;
	}

	protected abstract void doSureAction();

	private TextView  textView;

}

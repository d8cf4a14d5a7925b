package com.garralia.txtw.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog drawn with the given theme (the update check passes R.style.UpdateCustomDialog).
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}
}

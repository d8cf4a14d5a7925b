package com.melsarel.base.utils.component;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

	/** a progress dialog the user cannot cancel */
	public static ProgressDialog getProgressDialogCancelIsFalse(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;
	}

	/** dismisses the dialog if it shows and its activity is still alive */
	public static void dismissProgressDialog(Activity activity, Dialog dialog) {
		if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
			dialog.dismiss();
		}
	}
}

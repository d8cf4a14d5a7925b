/*
 * Shows a wrap-content dialog that closes itself a fixed delay after it is created and also closes
 * on a touch outside it. Its button opens DownloadBoardActivity. The timer is posted from the
 * constructor, not from show().
 */
package com.garralia.txtw.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.DownloadBoardActivity;

public class ToastDialog extends Dialog {

	private Button btnGo;
	/**
	 * Delay in milliseconds, so the auto-dismiss fires five seconds after construction.
	 */
	private static int DELAY_TIME = 5000;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			handler.removeCallbacks(runnable);
			dismiss();
		}
	};

	public ToastDialog(Context context) {
		super(context, R.style.widget_dialog_transparent);

		View contentView = (View) LayoutInflater.from(getContext()).inflate(
				R.layout.toast_view, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(contentView, layoutParams);

		setView();
		setValue();
		setListener();

		// The countdown starts here, so a dialog shown some time after it is built stays visible
		// for less than the full delay.
		handler.postDelayed(runnable, DELAY_TIME);
	}

	private void setView() {
		btnGo = (Button) findViewById(R.id.btn_goTo);
	}

	private void setValue() {
		setCanceledOnTouchOutside(true);
	}

	private void setListener() {
		btnGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting the activity does not dismiss the dialog, which stays open until the
				// timer fires or the user touches outside it.
				Intent intent = new Intent(getContext(), DownloadBoardActivity.class);
				getContext().startActivity(intent);
			}
		});
	}
}

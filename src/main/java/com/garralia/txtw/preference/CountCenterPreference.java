/*
 * Account screen that switches between login and logout based on the boolean "islogin" preference.
 * A tap sends the matching request through CountCenterControl. submitDataSuccess then stores the
 * new state and swaps the text and button image.
 */
package com.garralia.txtw.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.CountCenterControl;

/**
 * 账号中心
 * 
 */
public class CountCenterPreference extends AbsCustomTitleActivity {

	private TextView topText;

	private ImageButton actionButton;

	private LinearLayout title_llLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countcenter_preference);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		initParentProperty();
		setView();
		titleText.setText(R.string.countcenterpreference_title);
		setListener();
	}

	private void setListener() {
		// The current stored state picks the action: logged in means logout, otherwise login.
		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					logout();
				} else {
					login();
				}
			}
		});
	}

	protected void login() {
		CountCenterControl control = new CountCenterControl();
		// The flag 1 asks for login and 0 for logout, and submitDataSuccess reads its status the
		// same way.
		control.submitLoginout(this, 1);
	}

	protected void logout() {
		CountCenterControl control = new CountCenterControl();
		control.submitLoginout(this, 0);
	}

	private void setView() {
		topText = (TextView) findViewById(R.id.countcenter_toptext_tv);
		actionButton = (ImageButton) findViewById(R.id.countcenter_ib);
		// The first text and button image come from the stored flag, so reopening the screen shows
		// the last committed state.
		if (isLogin()) {
			topText.setText(getString(
					R.string.countcenter_logout_toptext, ""));
			actionButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.countcenter_logout_button_selector));
		} else {
			topText.setText(getString(R.string.countcenter_login_toptext));
			actionButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.countcenter_login_button_selector));
		}
	}

	/**
	 * A status of 0 marks the user as logged out; any other value, such as 1, marks them as logged
	 * in.
	 */
	public void submitDataSuccess(int status) {
		if (status == 0) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("islogin", false);
			// commit writes synchronously, so isLogin sees the new value on the next tap.
			editor.commit();
			topText.setText(getString(R.string.countcenter_login_toptext));
			actionButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.countcenter_login_button_selector));
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("islogin", true);
			editor.commit();
			topText.setText(getString(
					R.string.countcenter_logout_toptext, ""));
			actionButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.countcenter_logout_button_selector));
		}
	}

	private boolean isLogin() {
		// With no stored value, the user is treated as logged out.
		return sp.getBoolean("islogin", false);
	}
}

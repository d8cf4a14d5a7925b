/*
 * Shows a settings menu of four rows: general, feedback and about each open their own activity,
 * and the version row starts an update check through VersionController. setView binds the rows and
 * the version label, and must run before setValue, which fills that label with the app's version
 * name prefixed by "V".
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.VersionController;
import com.melsarel.base.utils.application.ApplicationVersionUtils;

public class SettingsActivity extends ToolActionBarActivity implements View.OnClickListener {
	private TextView tvVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		// setValue writes to tvVersion, which setView assigns, so this order is needed.
		setView();
		setValue();
	}
	
	@Override
	protected void setView() {
		super.setView();
		
		setTitleString(R.string.settings);
		
		RelativeLayout rlGeneral = (RelativeLayout)findViewById(R.id.rlGeneral);
		RelativeLayout rlFeedback = (RelativeLayout)findViewById(R.id.rlFeedback);
		RelativeLayout rlVersion = (RelativeLayout)findViewById(R.id.rlVersion);
		RelativeLayout rlAbout = (RelativeLayout)findViewById(R.id.rlAbout);
		tvVersion = (TextView)findViewById(R.id.tvVersion);
		
		rlGeneral.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		rlVersion.setOnClickListener(this);
		rlAbout.setOnClickListener(this);
	}
	
	@Override
	protected void setValue() {
		tvVersion.setText("V"+ApplicationVersionUtils.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlGeneral:
			this.startActivity(new Intent(this, AppSettingsActivity.class));
			break;
		case R.id.rlFeedback:
			this.startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.rlVersion:
			checkUpdate();
			break;
		case R.id.rlAbout:
			this.startActivity(new Intent(this, AboutActivity.class));
			break;
		default:
			break;
		}
	}
	
	private void checkUpdate() {
		// A new VersionController is created on every tap and given this activity to check for an
		// update.
		VersionController c = new VersionController();
		c.checkUpdate(this, true);
	}
	
	
	
}

/*
 * Edits two speed settings, a simple-site checkbox and a photo-quality radio group. onCreate binds
 * both views and restores them from stored values, and onPause writes them back. The group's value
 * is the checked button's view ID, defaulting to the original-quality button.
 */
package com.garralia.txtw.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.garralia.txtw.R;

public class SpeedUpPreference extends AbsCustomTitleActivity {

	private CheckBox simpleWebsite;
	private RadioGroup photoQuality;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speedup_preference);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		initParentProperty();
		
		setView();
		setInitView();
	}

	private void setView() {
		simpleWebsite = (CheckBox) findViewById(R.id.simplewebsite);
		photoQuality = (RadioGroup) findViewById(R.id.photoquality);
	}
	
	private void setInitView() {
		titleText.setText(R.string.speeduppreference_title);
		simpleWebsite.setChecked(sp.getBoolean("simplewebsite", false));
		photoQuality.check(sp.getInt("photoquality", R.id.photo_original));
	}
	
	@Override
	protected void onPause() {
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("simplewebsite", simpleWebsite.isChecked());
		// getCheckedRadioButtonId returns -1 if no button is checked, and that value is stored
		// unchanged.
		editor.putInt("photoquality", photoQuality.getCheckedRadioButtonId());
		editor.commit();
		
		super.onPause();
	}
	
}

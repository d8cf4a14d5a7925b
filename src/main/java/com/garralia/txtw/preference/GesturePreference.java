/*
 * Gesture settings screen that shows three checkbox preferences under the custom title bar and
 * writes their states to default preferences when the screen pauses. The preferences are loaded
 * from XML before the views are looked up, and the stored values are pushed into the checkboxes on
 * create.
 */
package com.garralia.txtw.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garralia.txtw.R;
import com.garralia.txtw.widgets.CustomIconPreference;

/**
 * 手势设置
 *
 */
public class GesturePreference extends AbsCustomTitlePreferenceActivity {
	private CustomIconPreference one;

	private CustomIconPreference twoleft;

	private CustomIconPreference tworight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		// The preference XML must be loaded before findPreference in setView, or those lookups
		// return null.
		addPreferencesFromResource(R.xml.gesture_preference);
		setContentView(R.layout.preference_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		initParentProperty();
		
		setView();
		setListener();
		setInitView();
		
	}
	
	private void setInitView() {
		titleText.setText(R.string.gesturepreference_title);
		// By default the "one" option is on and both two-finger options are off.
		one.setInitCheckbox(sp.getBoolean("one", true));
		twoleft.setInitCheckbox(sp.getBoolean("twoleft", false));
		tworight.setInitCheckbox(sp.getBoolean("tworight", false));
	}

	private void setListener() {
		// This replaces the back-button listener set in initParentProperty with one that also
		// calls finish.
		preButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setView() {
		one = (CustomIconPreference)findPreference("one");
		twoleft = (CustomIconPreference)findPreference("twoleft");
		tworight = (CustomIconPreference)findPreference("tworight");
	}
	
	@Override
	protected void onPause() {
		// All three values go into one editor and are written in a single commit.
		SharedPreferences.Editor editor = sp.edit();
		saveSetting(editor,"one",one);
		saveSetting(editor,"twoleft",twoleft);
		saveSetting(editor,"tworight",tworight);
		editor.commit();
		super.onPause();
	}
	private void saveSetting(SharedPreferences.Editor editor,String key,CustomIconPreference preference) {
		// If a preference's checkbox is not available, its key is not written, so the stored value
		// stays as it was.
		if (preference.getCheckBox() != null) {
			editor.putBoolean(key, preference.getCheckBox().isChecked());
		}
	}
	
}

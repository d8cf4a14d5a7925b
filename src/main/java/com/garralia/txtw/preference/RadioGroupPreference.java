/*
 * Shows one of six single-choice settings screens, picked by the "title" string extra, and stores
 * the checked radio button's view ID under a preference key equal to that title. onCreate inflates
 * the layout matching the title and restores the stored ID into its RadioGroup. onPause reads the
 * group's checked ID back and commits it. Both methods branch on the same title field, so a title
 * added to one must be added to the other with the same key and group ID. For two of the titles,
 * onPause also calls a Controller hook after the commit.
 */
package com.garralia.txtw.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.controller.Controller;

public class RadioGroupPreference extends AbsCustomTitleActivity {

	/**
	 * Kept from onCreate so that onPause writes to the same key. A null or unmatched value matches
	 * no branch, so no layout is set and nothing is saved.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and any setContentView, because window features cannot
		// be requested once content exists. Each branch then sets the custom title layout after
		// its own content view.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentViewAndListener();
		
	}
	
	private void setContentViewAndListener() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		if ("boot".equals(title)) {
			setContentView(R.layout.boot_preference);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
			initParentProperty();
		
			titleText.setText(R.string.bootpreference_title);
			
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.boot);
			
			// The stored int is a radio button view ID, so check() selects it directly, and with
			// no stored value the home button is chosen. The same pattern repeats in each branch,
			// with its own key and default.
			radioGroup.check(sp.getInt("boot", R.id.boot_home));
			
		} else if ("mfontsize".equals(title)) {
			
			setContentView(R.layout.fontsize_preference);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
			initParentProperty();
			
			titleText.setText(R.string.fontsizepreference_title);
			
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.mfontsize);
			
			radioGroup.check(sp.getInt("mfontsize", R.id.fontsize_original));
			
		} else if ("linkmode".equals(title)) {
			setContentView(R.layout.linkmode_preference);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
			initParentProperty();
			
			
			titleText.setText(R.string.linkmodepreference_title);
			
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.linkmode);
			
			radioGroup.check(sp.getInt("linkmode", R.id.page_define));
			
		} else if ("dialogoption".equals(title)) {
			
			setContentView(R.layout.dialogoption_preference);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
			initParentProperty();
			
			titleText.setText(R.string.dialogoptionpreference_title);
			
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.dialogoption);
			
			radioGroup.check(sp.getInt("dialogoption", R.id.dialog_askbefore));
			
		} else if ("searchengine".equals(title)) {
			
			setContentView(R.layout.searchengine_preference);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
			initParentProperty();
			
			titleText.setText(R.string.searchenginepreference_title);
			
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.searchengine);
			
			radioGroup.check(sp.getInt("searchengine", R.id.baidu));
			
		} else if ("browsersignature".equals(title)) {
			
			setContentView(R.layout.browsersignature_preference);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
			initParentProperty();
			
			titleText.setText(R.string.browsersignaturepreference_title);
			
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.browsersignature);
			
			radioGroup.check(sp.getInt("browsersignature", R.id.undefined));
			
		} 
	}

	@Override
	protected void onPause() {
		SharedPreferences.Editor editor = sp.edit();
		if ("boot".equals(title)) {
			
			// getCheckedRadioButtonId returns -1 when nothing is checked, and that -1 is stored
			// unchanged; a later check(-1) clears the group.
			editor.putInt("boot", ((RadioGroup) findViewById(R.id.boot)).getCheckedRadioButtonId());
			editor.commit();
		} else if ("mfontsize".equals(title)) {
			
			editor.putInt("mfontsize", ((RadioGroup) findViewById(R.id.mfontsize)).getCheckedRadioButtonId());
			editor.commit();
			// Called after commit, so the new size is already written when it runs.
			Controller.getInstance().changeTextSize();
		} else if ("linkmode".equals(title)) {
			editor.putInt("linkmode", ((RadioGroup) findViewById(R.id.linkmode)).getCheckedRadioButtonId());
			editor.commit();
		} else if ("dialogoption".equals(title)) {
			
			editor.putInt("dialogoption", ((RadioGroup) findViewById(R.id.dialogoption)).getCheckedRadioButtonId());
			editor.commit();
		} else if ("searchengine".equals(title)) {
			
			editor.putInt("searchengine", ((RadioGroup) findViewById(R.id.searchengine)).getCheckedRadioButtonId());
			editor.commit();
		} else if ("browsersignature".equals(title)) {
			
			editor.putInt("browsersignature", ((RadioGroup) findViewById(R.id.browsersignature)).getCheckedRadioButtonId());
			editor.commit();
			Controller.getInstance().changeBrowserAgent();
		}
		super.onPause();
	}

}

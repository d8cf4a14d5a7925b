/*
 * Builds the main settings list from an XML preference resource and routes each tap to a
 * sub-screen, a reset dialog or an update check. onCreate looks up each entry by key and registers
 * this activity as the click listener for all of them. Each time the list is shown again, onResume
 * rebuilds the summaries and two checkbox states from stored values, so choices committed in a
 * sub-screen's own onPause appear on return. onPause writes back the two checkbox entries. Most
 * single-choice sub-screens reuse RadioGroupPreference, which is told which choice to show by a
 * "title" extra equal to the preference key.
 */
package com.garralia.txtw.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.garralia.txtw.R;
import com.garralia.txtw.control.CheckUpdateControl;
import com.garralia.txtw.utils.controller.Controller;
import com.garralia.txtw.utils.controller.Logger;
import com.garralia.txtw.widgets.CustomPreference;
import com.garralia.txtw.widgets.CustomPreferenceScreen;
import com.garralia.txtw.widgets.CustomSummaryPreferenceScreen;
import com.garralia.txtw.widgets.SimpleDialog;

public class SystemPreferences extends AbsCustomTitlePreferenceActivity implements Preference.OnPreferenceClickListener {
	
	private CustomSummaryPreferenceScreen count;
	private CustomPreferenceScreen gesture;
	private CustomSummaryPreferenceScreen boot;
	private CustomSummaryPreferenceScreen skin;
	private CustomSummaryPreferenceScreen fontSize;
	private CustomPreference preload;
	private CustomPreferenceScreen speedUp;
	private CustomPreferenceScreen linkMode;
	private CustomPreference savePassword;
	private CustomPreferenceScreen dialogOption;
	private CustomSummaryPreferenceScreen searchEngine;
	private CustomPreferenceScreen clean;
	private CustomSummaryPreferenceScreen browserSignature;
	private CustomPreferenceScreen recover;
	private CustomPreferenceScreen checkUpdate;
	private CustomPreferenceScreen aboutUs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.system_preference);
		// Set after addPreferencesFromResource and before the custom title layout, following the
		// window-feature request made first.
		setContentView(R.layout.preference_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		initParentProperty();
		
		titleText.setText(R.string.systempreferences_title);
		setView();
		setListener();
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume on every return. A sub-screen's onPause has already committed
		// by then, so the summaries read the new values.
		initView();
		super.onResume();
	}

	private void setView() {

		// Each key must exist in R.xml.system_preference, because the result is dereferenced
		// without a check in setListener and initView.
		count = (CustomSummaryPreferenceScreen) findPreference("count");

		gesture = (CustomPreferenceScreen) findPreference("gesture");

		boot = (CustomSummaryPreferenceScreen) findPreference("boot");

		skin = (CustomSummaryPreferenceScreen) findPreference("skin");

		fontSize = (CustomSummaryPreferenceScreen) findPreference("mfontsize");

		preload = (CustomPreference) findPreference("preload");

		speedUp = (CustomPreferenceScreen) findPreference("speedup");

		linkMode = (CustomPreferenceScreen) findPreference("linkmode");

		savePassword = (CustomPreference) findPreference("savepassword");

		dialogOption = (CustomPreferenceScreen) findPreference("dialogoption");
		
		searchEngine = (CustomSummaryPreferenceScreen) findPreference("searchengine");

		clean = (CustomPreferenceScreen) findPreference("clean");

		browserSignature = (CustomSummaryPreferenceScreen) findPreference("browsersignature");
		
		recover = (CustomPreferenceScreen) findPreference("recover");
		
		checkUpdate = (CustomPreferenceScreen) findPreference("checkupdate");
		
		aboutUs = (CustomPreferenceScreen) findPreference("aboutus");
	}
	
	private void setListener() {
		// Every entry shares this one listener, and onPreferenceClick tells them apart by key.
		count.setOnPreferenceClickListener(this);
		gesture.setOnPreferenceClickListener(this);
		boot.setOnPreferenceClickListener(this);
		skin.setOnPreferenceClickListener(this);
		fontSize.setOnPreferenceClickListener(this);
		preload.setOnPreferenceClickListener(this);
		speedUp.setOnPreferenceClickListener(this);
		linkMode.setOnPreferenceClickListener(this);
		savePassword.setOnPreferenceClickListener(this);
		dialogOption.setOnPreferenceClickListener(this);
		searchEngine.setOnPreferenceClickListener(this);
		clean.setOnPreferenceClickListener(this);
		browserSignature.setOnPreferenceClickListener(this);
		recover.setOnPreferenceClickListener(this);
		checkUpdate.setOnPreferenceClickListener(this);
		aboutUs.setOnPreferenceClickListener(this);
	}
	
	/**
	 * Turns each stored radio button ID into a label by inflating the sub-screen's layout and
	 * reading that button's text. For example, with no "boot" value, boot_home is looked up in
	 * boot_preference and its text becomes the summary. If a stored ID is absent from the layout,
	 * findViewById returns null, and the catch resets all settings to their defaults and runs
	 * again.
	 */
	private void initView() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			View bootView = inflater.inflate(R.layout.boot_preference, null);
			boot.setSummary(((RadioButton) bootView.findViewById(
					sp.getInt("boot", R.id.boot_home))).getText());
			
			// The skin summary is the stored name itself, falling back to the same default string
			// that SkinPreference gives its built-in entry.
			skin.setSummary(sp.getString("skinname", getString(R.string.default_font_size)));
			
			View fontSizeView = inflater.inflate(R.layout.fontsize_preference, null);
			fontSize.setSummary(((RadioButton) fontSizeView.findViewById(
					sp.getInt("mfontsize", R.id.fontsize_original))).getText());
			
			View searchEngineView = inflater.inflate(R.layout.searchengine_preference, null);
			searchEngine.setSummary(((RadioButton) searchEngineView.findViewById(
					sp.getInt("searchengine", R.id.baidu))).getText());
			
			View browserSignatureView = inflater.inflate(R.layout.browsersignature_preference, null);
			browserSignature.setSummary(((RadioButton) browserSignatureView.findViewById(
					sp.getInt("browsersignature", R.id.undefined))).getText());
			
			// The defaults differ: preload is on unless stored otherwise, and savepassword is off.
			preload.setInitCheckbox(sp.getBoolean("preload", true));
			savePassword.setInitCheckbox(sp.getBoolean("savepassword", false));
		} catch (Exception e) {
			Logger.e("setting error", "recover to default");
			Controller.getInstance().recoverToDefaultConfig(this);
			// Retried after the reset so that the screen shows the default values.
			initView();
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The keys boot, mfontsize, linkmode, dialogoption, searchengine and browsersignature are
		// passed unchanged as the "title" extra, which RadioGroupPreference also uses as its
		// storage key.
		String key = preference.getKey();
		if ("count".equals(key)) {
			// Sub-screens that are not a shared single choice get their own activity and no
			// extras.
			Intent intent = new Intent(this, CountCenterPreference.class);
			startActivity(intent);
		} else if ("gesture".equals(key)) {
			Intent intent = new Intent(this, GesturePreference.class);
			startActivity(intent);
		} else if ("boot".equals(key)) {
			Intent intent = new Intent(this, RadioGroupPreference.class);
			intent.putExtra("title", "boot");
			startActivity(intent);
		} else if ("skin".equals(key)) {
			Intent intent = new Intent(this, SkinPreference.class);
			startActivity(intent);
		} else if ("mfontsize".equals(key)) {
			Intent intent = new Intent(this, RadioGroupPreference.class);
			intent.putExtra("title", "mfontsize");
			startActivity(intent);
		} else if ("linkmode".equals(key)) {
			Intent intent = new Intent(this, RadioGroupPreference.class);
			intent.putExtra("title", "linkmode");
			startActivity(intent);
		} else if ("dialogoption".equals(key)) {
			Intent intent = new Intent(this, RadioGroupPreference.class);
			intent.putExtra("title", "dialogoption");
			startActivity(intent);
		} else if ("searchengine".equals(key)) {
			Intent intent = new Intent(this, RadioGroupPreference.class);
			intent.putExtra("title", "searchengine");
			startActivity(intent);
		} else if ("browsersignature".equals(key)) {
			Intent intent = new Intent(this, RadioGroupPreference.class);
			intent.putExtra("title", "browsersignature");
			startActivity(intent);
		} else if ("recover".equals(key)) {
			// The reset happens only after confirmation; cancel just closes the dialog.
			final SimpleDialog dialog = new SimpleDialog(this);
			dialog.setCustomTitle(getString(R.string.simpledialog_title));
			dialog.setCustomContent(getString(R.string.recoverpreference_ask));
			dialog.setConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					recover();
					dialog.dismiss();
					
				}

				private void recover() {
					Controller.getInstance().recoverToDefaultConfig(SystemPreferences.this);
					// Refreshes the summaries at once, since showing and closing a dialog leaves
					// the activity resumed and onResume does not run.
					initView();
					
				}
				
			});
			dialog.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
				
			});
			dialog.show();
		} else if ("checkupdate".equals(key)) {
			new CheckUpdateControl().checkUpdate(SystemPreferences.this, false);
		} else if ("speedup".equals(key)) {
			Intent intent = new Intent(this, SpeedUpPreference.class);
			startActivity(intent);
		} else if ("clean".equals(key)) {
			Intent intent = new Intent(this, CleanPreference.class);
			startActivity(intent);
		} else if ("aboutus".equals(key)) {
			Intent intent = new Intent(this, AboutUsPreference.class);
			startActivity(intent);
		} else if ("shareservice".equals(key)) {
			
		}
		
		
		// Returning false leaves the tap unconsumed, so the framework's default handling of the
		// preference still applies.
		return false;
	}

	@Override
	protected void onPause() {
		
		SharedPreferences.Editor editor = sp.edit();
		// A value is written only when the entry's checkbox is non-null; otherwise the stored
		// value stays as it was.
		if (preload.getCheckBox() != null) {
			editor.putBoolean("preload", preload.getCheckBox().isChecked());
		}
		if (savePassword.getCheckBox() != null) {
			editor.putBoolean("savepassword", savePassword.getCheckBox().isChecked());
			// changeSavePass runs before commit is called below.
			Controller.getInstance().changeSavePass();
		}
		editor.commit();
		
		super.onPause();
	}
	
	

}

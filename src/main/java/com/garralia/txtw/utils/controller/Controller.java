package com.garralia.txtw.utils.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.BrowserApplication;
import com.garralia.txtw.control.SettingsController;
import com.garralia.txtw.providers.WebsiteReceiver;
import com.garralia.txtw.util.AppPreference;

/**
 * The older settings screens' link to the browser. Their choices stay in the app's default
 * preferences under the screens' own keys (a radio choice as the checked button's id); what this
 * version also knows is handed to its own controllers, settings and broadcasts.
 */
public class Controller {

	private static Controller instance;

	/** The keys the older settings screens store; recoverToDefaultConfig removes them. */
	private static final String[] CONFIG_KEYS = {"boot", "skinname", "standardcolor", "lightcolor",
			"deepcolor", "mfontsize", "preload", "linkmode", "savepassword", "dialogoption",
			"searchengine", "browsersignature", "simplewebsite", "photoquality", "one", "twoleft",
			"tworight"};

	/** fontsize_preference's buttons, in the order of R.array.pref_font_size_values. */
	private static final int[] FONT_SIZES = {R.id.fontsize_small, R.id.fontsize_original,
			R.id.fontsize_large, R.id.fontsize_huge};

	/** browsersignature_preference's buttons, in the order of this version's user agents. */
	private static final int[] USER_AGENTS = {R.id.undefined, R.id.signature_pc,
			R.id.signature_iphone};

	public static synchronized Controller getInstance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	private Context getContext() {
		return BrowserApplication.getInstance();
	}

	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	public void recoverToDefaultConfig(Context context) {
		SharedPreferences.Editor editor = getPreferences().edit();
		for (String key : CONFIG_KEYS) {
			editor.remove(key);
		}
		editor.commit();
		changeTextSize();
		changeBrowserAgent();
	}

	public void clearHistory(Context context) {
		clearData(context, 0);
	}

	public void clearCache(Context context) {
		clearData(context, 1);
	}

	public void clearPasswords(Context context) {
		clearData(context, 3);
	}

	/** Clears one of SettingsController's parts (0 history, 1 cache, 3 passwords and forms). */
	private void clearData(Context context, int part) {
		SettingsController settings = new SettingsController(context);
		boolean[] parts = new boolean[settings.CLEAR_CONTENT_PART];
		parts[part] = true;
		settings.clearData(parts);
	}

	/** The chosen font size becomes this version's, and open pages are told. */
	public void changeTextSize() {
		int choice = indexOf(getPreferences().getInt("mfontsize", R.id.fontsize_original), FONT_SIZES, 1);
		AppPreference.setFontSize(getContext(),
				getContext().getResources().getStringArray(R.array.pref_font_size_values)[choice]);
		getContext().sendBroadcast(new Intent("com.garralia.txtw.font_size_change"));
	}

	/** The chosen identity becomes this version's user agent; tabs opened from now on use it. */
	public void changeBrowserAgent() {
		int choice = indexOf(getPreferences().getInt("browsersignature", R.id.undefined), USER_AGENTS, 0);
		AppPreference.setUserAgent(getContext(), String.valueOf(choice));
	}

	/** This version has no save-password setting to hand the choice to; it stays in the preferences. */
	public void changeSavePass() {
	}

	/** Hands a filter app's answer on as the broadcast this version's site check listens to. */
	public void sendWebsiteAccessStatus(String status, String url, long id) {
		Intent intent = new Intent(WebsiteReceiver.ACTION_RECEIVER_RESULT);
		intent.putExtra(WebsiteReceiver.EXTRA_STATUS_RECEIVER_RESULT, status);
		intent.putExtra(WebsiteReceiver.EXTRA_STATUS_RECEIVER_URL, url);
		intent.putExtra(WebsiteReceiver.EXTRA_STATUS_RECEIVER_ID, id);
		getContext().sendBroadcast(intent);
	}

	private static int indexOf(int id, int[] ids, int fallback) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return fallback;
	}
}

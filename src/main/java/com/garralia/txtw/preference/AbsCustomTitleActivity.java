/*
 * Base screen that paints a custom title bar in colors stored in default preferences and wires its
 * back button to close the screen. Subclasses must call initParentProperty after the content and
 * the title layout are in place. Because that call also registers the screen for preference
 * changes, the bar is recolored whenever "deepcolor" is written.
 */
package com.garralia.txtw.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;

@SuppressLint("NewApi")
abstract public class AbsCustomTitleActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	protected LinearLayout titleLinearLayout;

	protected TextView titleText;

	protected SharedPreferences sp;

	protected ImageView preButton;

	/**
	 * Must run after setContentView and setFeatureInt, or the findViewById calls return null and
	 * the later color calls fail.
	 */
	protected void initParentProperty() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.registerOnSharedPreferenceChangeListener(this);

		titleLinearLayout = (LinearLayout) findViewById(R.id.preference_title);
		preButton = (ImageView) findViewById(R.id.title_pre_ib);
		// Each default applies only when the key has never been stored.
		int standardcolor = DrawUtils.getHexColor(sp.getInt("standardcolor",
				-9715877));
		int deepcolor = DrawUtils.getHexColor(sp.getInt("deepcolor",
				-12414921));
		titleLinearLayout.setBackgroundColor(standardcolor);
		// The back button gets a selector built from both colors, so its pressed look differs from
		// the bar.
		preButton.setBackgroundDrawable(DrawUtils.newSelector(this,
				standardcolor, deepcolor));
		preButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleText = (TextView) findViewById(R.id.title_text_tv);
	}

	/**
	 * Only a "deepcolor" write triggers a repaint; a change to "standardcolor" alone shows up once
	 * "deepcolor" is written or the screen is rebuilt.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("deepcolor")) {
			int standardcolor = DrawUtils.getHexColor(sp.getInt(
					"standardcolor", -9715877));
			int deepcolor = DrawUtils.getHexColor(sp.getInt("deepcolor",
					-12414921));
			// The views are set, because this listener is registered only inside
			// initParentProperty.
			titleLinearLayout.setBackgroundColor(standardcolor);
			preButton.setBackgroundDrawable(DrawUtils.newSelector(this,
					standardcolor, deepcolor));

		}
	}
}

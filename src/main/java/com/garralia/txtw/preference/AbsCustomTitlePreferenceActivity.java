/*
 * Gives PreferenceActivity screens the same colored title bar, back button and
 * repaint-on-"deepcolor" behavior as AbsCustomTitleActivity. Subclasses call initParentProperty
 * after loading preferences, setting content and installing the title layout. The title views,
 * shared preferences and back button are left in protected fields for subclasses.
 */
package com.garralia.txtw.preference;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;

@SuppressLint("NewApi")
abstract public class AbsCustomTitlePreferenceActivity extends PreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener{
	
	protected LinearLayout titleLinearLayout;

	protected TextView titleText;
	
	protected SharedPreferences sp;
	
	protected ImageView preButton;
	
	
	/**
	 * The title views are looked up by the same ids as in AbsCustomTitleActivity, so both bases
	 * need the same title layout.
	 */
	protected void initParentProperty() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.registerOnSharedPreferenceChangeListener(this);
		
		titleLinearLayout = (LinearLayout) findViewById(R.id.preference_title);
		preButton = (ImageView) findViewById(R.id.title_pre_ib);
		int standardcolor = DrawUtils.getHexColor(sp.getInt("standardcolor",
				-9715877));
		int deepcolor = DrawUtils.getHexColor(sp.getInt("deepcolor",
				-12414921));
		titleLinearLayout.setBackgroundColor(standardcolor);
		preButton.setBackgroundDrawable(DrawUtils.newSelector(this,
				standardcolor, deepcolor));
		preButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleText = (TextView)findViewById(R.id.title_text_tv);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Both colors are re-read from sp, so the order of the two writes does not matter as long
		// as "deepcolor" comes last.
		if (key.equals("deepcolor")) {
			int standardcolor = DrawUtils.getHexColor(sp.getInt(
					"standardcolor", -9715877));
			int deepcolor = DrawUtils.getHexColor(sp.getInt("deepcolor",
					-12414921));
			titleLinearLayout.setBackgroundColor(standardcolor);
			preButton.setBackgroundDrawable(DrawUtils.newSelector(this,
					standardcolor, deepcolor));
		}
	}
}

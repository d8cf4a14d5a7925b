/*
 * Shows the About screen with the shared custom title bar and the app's version code read from the
 * package.
 */
package com.garralia.txtw.preference;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.CommonUtils;

public class AboutUsPreference extends AbsCustomTitleActivity {
	private TextView tvVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before super.onCreate and before any content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_preference);
		// The custom title layout is installed only after setContentView; initParentProperty then
		// looks up the title views inside it.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		initParentProperty();
		titleText.setText(R.string.about_us);
		tvVersion=(TextView) findViewById(R.id.tv_version);
		tvVersion.setText("Ver "+CommonUtils.getVersionCode(this, this.getPackageName()));
	}
}

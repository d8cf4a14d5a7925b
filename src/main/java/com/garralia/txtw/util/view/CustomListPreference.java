/*
 * Renders a list preference as a custom row with its own layout, filling in the title and summary
 * and hiding the divider for one specific key. Tapping the row does nothing, because the click
 * that would open the choice dialog is overridden. The dialog-related overrides only defer to the
 * superclass.
 */
package com.garralia.txtw.util.view;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.txtw.R;

public class CustomListPreference extends ListPreference {

	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
	}

	// Clicking does not open the list dialog
	@Override
	protected void onClick() {}
	
	@Override
	protected View onCreateDialogView() {
		return super.onCreateDialogView();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// attachToRoot is false because the preference framework adds the returned row to parent
		// itself; the layout must contain the item_title, item_summary and divider views that
		// onBindView looks up.
		return inflater.inflate(R.layout.preference_item_with_nav_new, parent, false);
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
	}
	
	@Override
	protected void onBindView(View preferenceView) {
		// The superclass binds first, then the custom text views are filled from the current title
		// and summary.
		super.onBindView(preferenceView);
		
		((TextView)preferenceView.findViewById(R.id.item_title)).setText(getTitle());
		((TextView)preferenceView.findViewById(R.id.item_summary)).setText(getSummary());
		// The key must be non-null here or equals throws; both branches set visibility explicitly,
		// so the divider depends only on this key.
		if (getKey().equals("pref_key_recovery_default_settings")) {
			preferenceView.findViewById(R.id.divider).setVisibility(View.GONE);
		} else {
			preferenceView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		}
    }
}

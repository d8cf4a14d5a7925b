/*
 * Checkbox preference with its own row layout. onCreateView inflates the row, and onBindView
 * writes the title and copies the preference's checked state into the row's checkbox. onClick lets
 * CheckBoxPreference flip the value first and then shows the new value on that checkbox.
 */
package com.garralia.txtw.util.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garralia.txtw.R;

public class CustomCheckSummaryPreference extends CheckBoxPreference {
	private CheckBox cb;
	private boolean isCheck;

	public CustomCheckSummaryPreference(Context context) {
		super(context);
	}
	
	public CustomCheckSummaryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomCheckSummaryPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		TextView tv = (TextView)view.findViewById(R.id.item_title);
		tv.setText(getTitle());
		// cb is assigned only here, so onClick depends on the view having been bound at least
		// once.
		cb = (CheckBox)view.findViewById(R.id.item_checkbox);
		cb.setVisibility(View.VISIBLE);
		
		// The checkbox state comes from isChecked(), so it always matches the
		// preference's own checked state.
		isCheck = isChecked();
		cb.setChecked(isCheck);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		View preferenceView = mInflater.inflate(R.layout.preference_item_with_checkbox, parent, false);
		return preferenceView;
	}
	
	@Override
	protected void onClick() {
		super.onClick();
		// Read after super.onClick, which has already flipped the checked state, so the box shows
		// the new value.
		cb.setChecked(isChecked());
	}

}

/*
 * A preference row with a title and a checkbox, inflated from preference_item_checkbox, whose
 * checked state lives in a field. onBindView copies the field into the CheckBox and installs a
 * listener that flips both. setInitCheckbox updates the field and, once the row is bound, the
 * CheckBox right away.
 */
package com.garralia.txtw.widgets;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.controller.Logger;

public class CustomPreference extends Preference {
	private static final String TAG = "CustomPreference";
    
    private CheckBox mCheckBox;
    private View mView;
    private Context context;
    private boolean checked;

	public CustomPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}

	public CustomPreference(Context context) {
		super(context);
	
		this.context = context;
	}
	
	public CustomPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
	}
	
	@Override
    protected void onBindView(View view) {
        super.onBindView(view);
 
        Logger.i(TAG, "onbindview");
        
        TextView titleView = (TextView) view.findViewById(R.id.item_title);
        titleView.setText(getTitle());

        mCheckBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        mCheckBox.setChecked(checked);

        // Changes the visible box and the field together so they stay equal; returning true marks
        // the click as handled.
        this.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	mCheckBox.setChecked(!checked);
                checked = !checked;
                return true;
            }
        });
    }
	
	@Override
    protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mView = inflater.inflate(R.layout.preference_item_checkbox, parent, false);
		return mView;
	}
	
	public void setInitCheckbox(boolean checked) {
		this.checked = checked;
		refreshCheckBox(checked);
	}
	
	public CheckBox getCheckBox() {
		return mCheckBox;
	}
	
	private void refreshCheckBox(boolean checked) {
		// Before the first bind there is no CheckBox, and the value appears when onBindView runs.
		if (mCheckBox != null) {
			mCheckBox.setChecked(checked);
		}
	}

}

/*
 * A preference row that inflates an icon, title and checkbox layout and keeps its checked state in
 * a field. The icon is read from the first attribute of R.styleable.Preference in the two
 * constructors that take attributes; the context-only constructor leaves it null. Each bind shows
 * the stored state and installs a click listener that flips both the field and the bound CheckBox.
 */
package com.garralia.txtw.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;

public class CustomIconPreference extends Preference {
    
    private CheckBox mCheckBox;
    private Drawable mItemDrawable;
    private boolean checked;
    
	public CustomIconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Index 0 of the styleable must name a resource; if it is missing, res is 0 and
		// getDrawable throws Resources.NotFoundException.
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Preference);
        final int res = arr.getResourceId(0, 0);
        mItemDrawable = context.getResources().getDrawable(res);
        arr.recycle();
	}

	public CustomIconPreference(Context context) {
		super(context);
	}
	
	public CustomIconPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyle, 0);
        final int res = arr.getResourceId(0, 0);
        mItemDrawable = context.getResources().getDrawable(res);
        arr.recycle();
	}
	
	@Override
    protected void onBindView(View view) {
        super.onBindView(view);

        ImageView iView = (ImageView) view.findViewById(R.id.item_image);
        iView.setImageDrawable(mItemDrawable);
        
        TextView titleView = (TextView) view.findViewById(R.id.item_title);
        titleView.setText(getTitle());

        mCheckBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        mCheckBox.setChecked(checked);

        // A new listener replaces the old one on each bind; it changes the box and the field
        // together so they stay equal.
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
		View view = inflater.inflate(R.layout.preference_icon_item_checkbox, parent, false);
		return view;
	}
	
	public void setInitCheckbox(boolean checked) {
		// Only the field changes; a checkbox that is already bound shows the new value at the next
		// onBindView.
		this.checked = checked;
	}
	
	/**
	 * Null until the first bind.
	 */
	public CheckBox getCheckBox() {
		return mCheckBox;
	}

}

/*
 * Category preference drawn as a plain spacer: onCreateView returns a bare view instead of a title
 * row, as wide as the screen and 30 pixels tall, with a background resource.
 */
package com.garralia.txtw.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garralia.txtw.R;
import com.melsarel.base.utils.ScreenUtil;

public class CustomCategoryPreference extends PreferenceCategory {
	private int backgroundRes;
	
	
	public CustomCategoryPreference(Context context) {
		super(context);
	}

	public CustomCategoryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.home_page);
		// Reads index 13 of the home_page styleable and falls back to white. The other
		// constructors leave backgroundRes at 0, which setBackgroundResource treats as no
		// background.
		backgroundRes = ta.getResourceId(13, R.color.white);
		ta.recycle();
	}

	public CustomCategoryPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);		
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = new View(getContext());
  		view.setLayoutParams(new AbsListView.LayoutParams(ScreenUtil.getScreenWidth(getContext()), 30));
  		view.setBackgroundResource(backgroundRes);
		return view;
	}
}

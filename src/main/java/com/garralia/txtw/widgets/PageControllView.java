/*
 * A row of page indicator dots, one ImageView per page. load rebuilds the row with either the
 * first dot checked or none checked, and select moves the check mark. selected holds the checked
 * index, with -1 meaning none is checked.
 */
package com.garralia.txtw.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garralia.txtw.R;

public class PageControllView extends LinearLayout {
	
	private int selected;
	private Context mContext;

	public PageControllView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.mContext = context;
	}
	
	public void load(int size,boolean isSelect){
		if(getChildCount()>0)
			removeAllViews();
		for(int i=0;i<size;i++){
			ImageView image = new ImageView(mContext);
			image.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			if(i==0&&isSelect)
				image.setImageResource(R.drawable.ic_page_check);
			else
				image.setImageResource(R.drawable.ic_page_nocheck);	
			addView(image);
		}
		if(isSelect)
			selected = 0;
		else
			selected = -1;
	}
	
	public void select(int position){
		int count = getChildCount();
		// Only positions at or past the end are rejected here.
		if(position>=count){
			throw new RuntimeException("Invalid position:"+position);
		}
		// Skipping the current index avoids redundant image updates.
		if(position==selected)
			return;
		if(selected!=-1){
			ImageView old = (ImageView) getChildAt(selected);
			old.setImageResource(R.drawable.ic_page_nocheck);
		}
		ImageView now = (ImageView) getChildAt(position);
		now.setImageResource(R.drawable.ic_page_check);
		selected = position;
	}
	
	/**
	 * load(size, false) leaves selected at -1, so select then marks the dot even when position is
	 * 0.
	 */
	public void reload(int size,int position){
		load(size,false);
		select(position);
	}

}

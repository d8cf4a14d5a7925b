/*
 * A horizontal row holding an icon and, beside it, text, both taken from an IconTextBean at
 * construction and centred vertically; the setters replace either one afterwards.
 */
package com.garralia.txtw.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.txtw.beans.IconTextBean;

public class IconTextView extends LinearLayout {

	private TextView mText;
	private ImageView mIcon;

	public IconTextView(Context context, IconTextBean aIconText) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mIcon = new ImageView(context);
		mIcon.setImageDrawable(aIconText.getIcon());
		// Padding values are pixels, and setTextSize(17) below is in scaled pixels.
		mIcon.setPadding(0, 2, 5, 2);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(mIcon, lp);

		mText = new TextView(context);
		mText.setText(aIconText.getText());
		mText.setTextSize(17);
		mText.setPadding(5, 2, 2, 0);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(mText, lp);
	}
	
	public void setText(String words){
		mText.setText(words);
	}
	
	public void setIcon(Drawable bullet) {
		mIcon.setImageDrawable(bullet);
		
	}
}

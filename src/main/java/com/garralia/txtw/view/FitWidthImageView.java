/*
 * An ImageView that always fills its parent's width and takes its height from that width and the
 * drawable's intrinsic aspect ratio, stretched with FIT_XY.
 */
package com.garralia.txtw.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FitWidthImageView extends ImageView {
	private float mAspect;

	public FitWidthImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public FitWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Overwrites the caller's width with MATCH_PARENT on every params object passed in; null
		// params would throw here.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		super.setLayoutParams(params);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// -1 means no drawable, so onMeasure keeps the default size.
		mAspect = -1;
		if (drawable != null) {
			mAspect = (drawable.getIntrinsicWidth() * 1.0f)
					/ (drawable.getIntrinsicHeight());
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mAspect > 0) {
			// Example: aspect 2.0 (a 200x100 drawable) and a measured width of 300 give a height
			// of 300 / 2.0 = 150.
			setMeasuredDimension(getMeasuredWidth(),
					(int) (getMeasuredWidth() * 1 / mAspect));
		}
	}

}

/*
 * An ImageView whose width follows its measured height, using the drawable's intrinsic
 * width-to-height ratio; FIT_XY stretches the image to fill that box.
 */
package com.garralia.txtw.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FitHeightImageView extends ImageView {
	private float mAspect;

	public FitHeightImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public FitHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// -1 means no drawable, so onMeasure keeps the default size; requestLayout re-measures
		// with the new ratio.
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
			// Example: a 200x100 drawable gives aspect 2.0, so a measured height of 50 yields a
			// width of 100.
			setMeasuredDimension((int) (getMeasuredHeight() * mAspect),
					getMeasuredHeight());
		}
	}

}

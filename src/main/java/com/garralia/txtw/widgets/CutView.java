package com.garralia.txtw.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.garralia.txtw.view.cropimage.CropImageView;

/**
 * The cut frame laid over the screenshot: the crop view's frame, read as rect, in the
 * coordinates of the full-screen shot it covers.
 */
public class CutView extends CropImageView {

	public final Rect rect = mFrame;

	public CutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

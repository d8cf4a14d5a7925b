/*
 * Default listener that sets a loaded drawable as the view's background, ignoring null drawables
 * and errors.
 */
package com.melsarel.base.utils.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class SimpleOnImageLoadListener implements AsyncImageLoader.OnImageLoadListener {

	@Override
	public void onImageLoad(ImageView imageView, String imageUrl,
			Drawable bitmap) {
		if (bitmap == null) {
			return ;
		}
		
		// Applies only while the view's tag still equals this URL, so a reused view keeps its
		// newer image.
		if (imageUrl.equals(imageView.getTag())) {
			imageView.setBackgroundDrawable(bitmap);
		}
		
	}

	@Override
	public void onError(ImageView imageView, String imageUrl) {
		
	}

}

/*
 * Loads images by URL in one of two ways: reporting the result through a listener, or placing it
 * into an ImageView at a given width.
 */
package com.garralia.txtw.interfaces;

import android.content.Context;
import android.widget.ImageView;

import com.garralia.txtw.util.ImageLoader;

public interface IImageLoader {

	void loadImage(Context context, String url, ImageLoader.OnImageLoadListener onImageLoadListener);
	
	void loadImage(Context context, ImageView imageView, String url, int width);
}

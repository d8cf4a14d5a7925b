/*
 * Keeps one process-wide Picasso built from the application context, created lazily with
 * double-checked locking on a volatile field. The load overloads build a request with an optional
 * placeholder and transformation and send it into an ImageView or Target. destroy shuts Picasso
 * down and clears the singleton, so the next with call builds a fresh one.
 */
package com.melsarel.base.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

public class PicassoHelper {

	private static volatile PicassoHelper singleton = null;
	
	private Context mContext ;
	
	private Picasso mPicasso ;
	
	private boolean isShutdown ;
	
	private PicassoHelper(Context context) {
		this.mContext = context.getApplicationContext() ;		
		mPicasso = new Picasso.Builder(mContext).build();	
		isShutdown  = false ;
	}

	
	public static PicassoHelper with(Context context)
	{
		if (singleton == null)
		{
			synchronized (PicassoHelper.class)
			{
				if (singleton == null)
				{
					singleton = new PicassoHelper(context);
				}
			}
		}
		return singleton;
	}
	
	
	public static void destroy() {
		if (singleton != null) {
			// Also nulls singleton, so helpers still held by callers are left with isShutdown set.
			singleton.shutdown() ;
		}
	}
	
	
	private void shutdown() {
		mPicasso.shutdown();
		isShutdown = true ;
		singleton = null ;
	}
	
	public Picasso getPicasso() {
		return mPicasso ;
	}
	
	public void load(String url, ImageView target, int placehodler) {
		load(url, target, null, null, placehodler);
	}
	
	public void load(String url, ImageView target, 
			Transformation transformation, int placehodler) {
		load(url, target, null, transformation, placehodler);
	}
	
	public void load(String url, ImageView target,Callback callback, 
			Transformation transformation, int placehodler) {
		
		// A helper kept after destroy silently ignores loads.
		if (mPicasso == null || isShutdown) {
			return ;
		}
		
		RequestCreator creator = mPicasso.load(url);
		// Only positive resource ids are used; 0 or below means no placeholder.
		if (placehodler > 0) {
			creator.placeholder(placehodler);
		}
		
		if (transformation != null) {
			creator.transform(transformation);
		}
		
		// callback may be null, as in the shorter overloads.
		creator.into(target, callback);
	}
	
	
	public void load(String url, Target target, int placehodler) {
		if (mPicasso == null || isShutdown) {
			return ;
		}
		
		RequestCreator creator = mPicasso.load(url);
		if (placehodler > 0) {
			creator.placeholder(placehodler);
		}
		
		
		creator.into(target);
	}
	
	
	
}

/*
 * Holds a static reference to the running application and a static list of activities registered
 * through addActivity. getInstance returns the instance stored in onCreate, or a newly constructed
 * one if none has been stored yet. exit finishes each registered activity and empties the list.
 */
package com.garralia.txtw.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.umeng.socialize.utils.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BrowserApplication extends Application{
	private static BrowserApplication libApplication;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static List<Activity> activityList = new LinkedList<Activity>();
	public WebView currentWebView = null;
	public Bitmap cutView = null;

	@Override
	public void onCreate() {
		Log.LOG = true;
		libApplication = this;
	}
	
	public static BrowserApplication getInstance(){
		if(libApplication == null){
			libApplication = new BrowserApplication();
		}
		return libApplication;
	}
	
	public void addActivity(Activity activity){
		activityList.add(activity);
	}
	
	public void exit(){

		Iterator<Activity> iter = activityList.iterator();
		while(iter.hasNext()){
			Activity activity = iter.next();
			activity.finish();
			// Removing through the iterator avoids a ConcurrentModificationException and leaves
			// the list empty when the loop ends.
			iter.remove();
		}
	}
	
	public List<Activity> getActivityAlive(){
		// Returns the shared list itself, so callers see and can change the live contents.
		return activityList;
	}

	
}

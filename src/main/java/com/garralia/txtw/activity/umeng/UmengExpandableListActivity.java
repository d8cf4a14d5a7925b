/*
 * ExpandableListActivity base that registers itself with BrowserApplication through addActivity in
 * onCreate, and calls UMengUtil after the superclass step in onResume and onPause; overriding
 * subclasses must call super to keep these hooks.
 */
package com.garralia.txtw.activity.umeng;

import android.app.ExpandableListActivity;
import android.os.Bundle;

import com.garralia.txtw.activity.BrowserApplication;
import com.melsarel.base.utils.UMengUtil;

public class UmengExpandableListActivity extends ExpandableListActivity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BrowserApplication.getInstance().addActivity(this);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        UMengUtil.onPause(this);
    }
	
	@Override
	protected void onResume() {
	    super.onResume();
	    UMengUtil.onResume(this);
	}
}

/*
 * Base for list screens that AddNavigationMainControl fills: it holds the MainActivity, a record
 * total and a loading flag, and requires removeFootView.
 */
package com.garralia.txtw.activity.navigation;

import com.garralia.txtw.activity.MainActivity;

public abstract class AddNavigationFactory extends AbsEmulateActivity{

	public int totalRecord;
	
	public boolean isLoading;

	protected MainActivity mainActivity;

	public AddNavigationFactory(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}
	
	public MainActivity getMainActivity() {
		return mainActivity;
	}
    
	public abstract void removeFootView();

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}
}

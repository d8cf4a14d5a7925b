/*
 * Lets in-window screens link back to each other: startActivity hides this screen, records it as
 * the target's origin and shows the target, while onKeyDown reverses that.
 */
package com.garralia.txtw.activity.navigation;

import com.garralia.txtw.activity.umeng.UmengBaseActivity;

public abstract class AbsEmulateActivity extends UmengBaseActivity implements EmulateActivity{
	
	private EmulateActivity from;
	
	public boolean onKeyDown() {
		if(from!=null){
			hide();
			from.show();
			return true;
		}else{
			hide();
		}
		return false;
	}

	
	public void setFrom(EmulateActivity from) {
		this.from=from;
	}
	
	public void startActivity(EmulateActivity to){
		hide();
		to.setFrom(this);
		to.show();
	}

}

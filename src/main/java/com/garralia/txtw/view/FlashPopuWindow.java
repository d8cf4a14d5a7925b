/*
 * A focusable full-screen popup that shows the given view and closes on any touch of that view.
 */
package com.garralia.txtw.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melsarel.base.utils.ScreenUtil;

/***
 * 显示闪屏的窗口
 */
public class FlashPopuWindow extends PopupWindow {
	
	/***当前的View**/
	private View mMenuView;
	
	/****
	 * 构造方法
	 * @param context 当前上下文
	 * @param view 当前的View
	 */
	public FlashPopuWindow(Context context, View view) {
		super(context);
		mMenuView = view;
		this.setContentView(mMenuView);
		// With clipping off, the window may extend past the screen edges; its height is the full
		// screen height rather than MATCH_PARENT.
		this.setClippingEnabled(false);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ScreenUtil.getScreenHeight(context));
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable());
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FlashPopuWindow.this.dismiss();
				// Returning true consumes the touch, so the content view's own touch handling
				// never runs.
				return true;
			}
		});
	}
	
}

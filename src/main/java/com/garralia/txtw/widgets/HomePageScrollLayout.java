/*
 * A horizontal pager of BrowserTabContainer pages hosted by a MainActivity. It handles one-finger
 * drags between pages, two-finger flings that switch the activity's tabs, and vertical flings that
 * hide or show the activity's head view. onInterceptTouchEvent decides for each event whether to
 * take the gesture, leaving moves to the page while its content can still scroll that way.
 * onTouchEvent then scrolls and, on release, chooses a snap target or a tab switch from the
 * velocity. snapToScreen and setToScreen clamp the target index, pause the outgoing page's web
 * view, resume the incoming one and report to the screen change listener.
 */
package com.garralia.txtw.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.garralia.txtw.activity.MainActivity;
import com.garralia.txtw.utils.controller.Controller;
import com.garralia.txtw.utils.controller.Logger;
import com.garralia.txtw.widgets.WebView.BrowserTabContainer;

public class HomePageScrollLayout extends ScrollLayout {

	private MainActivity mainActivity;

	/**
	 * Static, so every instance shares one count: the largest number of pointers seen in the
	 * current gesture, reset on up and cancel.
	 */
	private static int pointCount = 0;

	/**
	 * Minimum horizontal velocity, in pixels per second, for a two-finger tab switch.
	 */
	protected static final int SWITCH_TAB_SPEED = 10;
	/**
	 * Minimum gap in milliseconds between two head visibility changes in showHead.
	 */
	protected static final int SLIDING_TIME_INTERVAL = 500;

	/**
	 * Reloaded from Controller on every intercept call; they decide whether two-finger flings may
	 * switch tabs.
	 */
	private boolean twoRight;
	private boolean twoLeft;
	private long timeInterval;

	/**
	 * Squared distance between the two pointers at the previous multi-touch move; 0 means none has
	 * been recorded yet.
	 */
	private double instance = 0;

	public HomePageScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be a MainActivity, or this cast throws ClassCastException.
		mainActivity = (MainActivity) context;
		boolean isFlingScreen = Controller.getInstance().isFlingScreen(context);
		setSlidingEnable(isFlingScreen);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//处理页面之间滚动时间的触发
		instance = 0;

		System.out.println("touch" + event.getActionMasked());
		if (pointCount < event.getPointerCount()) {
			pointCount = event.getPointerCount();
		}
		
		// 禁止滑动切换Tab且为单点触摸时，交给父类处理，返回其结果的取反
		if (!isSlidingEnable && pointCount <= 1) {
			return !super.onTouchEvent(event);
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		final int action = event.getActionMasked();
		final float x = event.getX(0);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Logger.e("ScrollLayout", "event down!");
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only single-finger gestures scroll. A finger moving from x=300 to x=280 gives deltaX
			// 20, and scrollBy raises scrollX by 20, bringing in content from the right.
			if (pointCount < 2) {
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			Logger.e("ScrollLayout", "event up");
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();

			System.out.println(velocityY + "+++");
			// On a two-finger release a rightward fling (positive) goes to the previous tab and a
			// leftward fling goes to the next tab, each only when the matching Controller option
			// is on.
			if (pointCount == 2) {
				if (velocityX > SWITCH_TAB_SPEED && twoLeft) {
					mainActivity.switchPreTab();
				} else if (velocityX < -SWITCH_TAB_SPEED && twoRight) {
					mainActivity.switchNextTab();
				}
				pointCount = 0;
			}
			// Because a two-finger release has already reset pointCount, at most one of these
			// branches runs. The listener receives the raw index, for example -1 on the first
			// page, while snapToScreen clamps it to 0.
			if (pointCount == 1) {
				if (isSlidingEnable && velocityX > 1600) {
					// 向左滑动
					Logger.e("ScrollLayout", "snap left");
					if (onPageChangeListener != null) {
						onPageChangeListener.onPageChange(mCurScreen - 1);
					}
					Logger.v("ScrollLayout", "mCurScreen=" + (mCurScreen - 1));
					snapToScreen(mCurScreen - 1);
				} else if (isSlidingEnable && velocityX < -1600) {
					// 向右滑动
					Logger.e("ScrollLayout", "snap right");
					if (onPageChangeListener != null) {
						onPageChangeListener.onPageChange(mCurScreen + 1);
					}
					snapToScreen(mCurScreen + 1);
				} else {
					snapToScreen(mCurScreen);
				}
			}
			pointCount = 0;
			// Recycling here means the next gesture obtains a fresh tracker.
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = 0;
			pointCount = 0;
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) // 分发事件处理
	{
		System.out.println("intercept" + ev.getActionMasked() + "pointcount" + ev.getPointerCount());
		final int action = ev.getActionMasked();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		twoLeft = Controller.getInstance().isTwoLeft(mainActivity);
		twoRight = Controller.getInstance().isTwoRight(mainActivity);
		if (pointCount < ev.getPointerCount()) {
			pointCount = ev.getPointerCount();
		}

		final float x = ev.getX(0);
		final float y = ev.getY(0);
		float x2 = x;
		float y2 = y;
		// With exactly two pointers x2/y2 take the second finger. Otherwise they equal the first,
		// which makes the measured distance 0.
		if (ev.getPointerCount() == 2) {
			x2 = ev.getX(1);
			y2 = ev.getY(1);
		}

		boolean true_ = true;

		// Every child is cast to BrowserTabContainer. While the current page can still scroll in
		// the drag direction (mLastMotionX < x means the finger moves right), the move is left to
		// the page.
		BrowserTabContainer child = (BrowserTabContainer) getChildAt(mCurScreen);
		if (child != null && child.canScroll() && child.canScrollLeft() && (mLastMotionX < x) && (action == MotionEvent.ACTION_MOVE)) {
			return false;
		} else if (child != null && child.canScroll() && child.canScrollRight() && (mLastMotionX > x) && (action == MotionEvent.ACTION_MOVE)) {
			return false;
		}

		// With two or more fingers, the move is taken only when the squared finger distance
		// changes by less than 2 between events; the first multi-touch move never is. For example,
		// 10000 then 10001 is taken, while 10000 then 10400 is a pinch and goes to the page.
		if (action == MotionEvent.ACTION_MOVE && (mTouchState != 0 || pointCount > 1)) {
			if (ev.getPointerCount() > 1) { // 如果有多点操作（放大，缩小）
				if (instance != 0) {
					double temp = Math.pow((x - x2), 2) + Math.pow((y -y2), 2);
					System.out.println(instance + "---------" + temp);
					true_ = Math.abs(instance - temp) < 2;
				} else {
					true_ = false;
				}
				instance = Math.pow((x - x2), 2) + Math.pow((y -y2), 2);

			}
		} else {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				// A down event that arrives while a snap is still animating is taken at once.
				mTouchState = mScroller.isFinished() ? 0 : 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mLastMotionX2 = x2;
				mLastMotionY2 = y2;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mTouchState = 0;
				pointCount = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				BrowserTabContainer webViewContainer = (BrowserTabContainer) getChildAt(mCurScreen);
				if (!webViewContainer.webView.isPicSwitch) {
					final int xDiff = (int) Math.abs(mLastMotionX - x);
					final float yOffset = mLastMotionY - y;
					final int yDiff = (int) Math.abs(yOffset);
					final VelocityTracker velocityTracker = mVelocityTracker;
					velocityTracker.computeCurrentVelocity(1000);
					int velocityX = (int) velocityTracker.getXVelocity();
					int velocityY = (int) velocityTracker.getYVelocity();

					// A slow horizontal movement (within ±1600 px/s) with little vertical travel
					// is not taken yet.
					if (velocityX < 1600 && velocityX > -1600 && yDiff < mTouchSlop + 5) {
						return false; 
					}
					// Horizontal travel beyond the slop with less than slop+5 of vertical travel
					// claims the gesture.
					if (xDiff > mTouchSlop && yDiff < mTouchSlop + 5) {
						mTouchState = 1;
						break;
					} else if (velocityY < -250 && yOffset > 0) { // 隐藏地址栏
					if (mainActivity.head.getVisibility() == View.VISIBLE) {
						showHead(View.GONE);
						System.out.println("hide address bar: velocityY=" + velocityY + " yOffset=" + yOffset);
					}
					} else if (velocityY > 250 && yOffset < 0) { // 显示地址栏
					if (mainActivity.head.getVisibility() == View.GONE) {
						showHead(View.VISIBLE);
						System.out.println("show address bar: velocityY=" + velocityY + " yOffset=" + yOffset);
					}
					}
					pointCount = 0;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			}
			// Outside the multi-touch path, the result is simply whether the gesture has been
			// claimed.
			true_ = mTouchState != 0;	
		}
		return true_;
	}

	/**
	 * Throttles changes: after a change at t=1000 ms, a call at 1300 is ignored and one at 1600
	 * applies, since 600 > 500.
	 */
	private void showHead(int key) { //减少对页面的操作
		if (System.currentTimeMillis() - timeInterval > SLIDING_TIME_INTERVAL) {
			timeInterval = System.currentTimeMillis();
			mainActivity.head.setVisibility(key);
		}
	}

	//删除不用的webview
	public void removeLast() {

		// Drops every page after the current one. For example, 5 children with mCurScreen 1
		// removes 3 views starting at index 2.
		int size = this.getChildCount();
		//不是最后一个
		if (mCurScreen + 1 < size) {
			removeViewsInLayout(mCurScreen + 1, size - mCurScreen - 1);
		}
	}
	
	//删除最后的webview
	public void removeLastView() {

		// Remove the view at the end
		int size = this.getChildCount();
		// After the removal mCurScreen is clamped to the new last index. With no children left,
		// min gives -1 and max brings it back to 0.
		removeViewAt(size - 1);
		// adjust current screen
		mCurScreen = Math.max(0, Math.min(mCurScreen, getChildCount() - 1));
	}

	/**
	 * The view is removed only if it is a child, but mCurScreen is clamped in either case.
	 */
	public void removeViewWhenEmpty(BrowserTabContainer view) {
		int index = indexOfChild(view);
		int size = this.getChildCount();
		if (index >= 0 && index < size) {
			removeViewInLayout(view);
		}
		mCurScreen = Math.max(0, Math.min(mCurScreen, getChildCount() - 1));
	}

	public BrowserTabContainer getLastView() {
		int size = this.getChildCount();
		// Returns null when there are no children, because getChildAt(-1) yields null.
		return (BrowserTabContainer) this.getChildAt(size - 1);
	}

	/**
	 * setToScreen clamps the index, so on the last page this stays put but still notifies the
	 * listeners.
	 */
	public void slideRight(boolean refreshBookMark) {
		int screen = mCurScreen + 1;
		this.setToScreen(screen, refreshBookMark);
	}

	public void slideLeft(boolean refreshBookMark) {

		int screen = mCurScreen - 1;
		this.setToScreen(screen, refreshBookMark);
	}

	/**
	 * isFirst/isLast record an out-of-range request before the clamp. The animation takes one
	 * millisecond per pixel: with width 1080, moving from scrollX 0 to screen 1 lasts 1080 ms. If
	 * the layout is already at the target, nothing happens and no listener is called. Pause and
	 * resume only run when a screen change listener is set.
	 */
	@Override
	public void snapToScreen(int whichScreen) {
		boolean isFirst = false, isLast = false;
		if (whichScreen < 0) {
			isFirst = true;
		}
		if (whichScreen > getChildCount() - 1) {
			isLast = true;
		}

		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			if (null != onScreenChangeListener) {
				BrowserTabContainer prev = (BrowserTabContainer) getChildAt(mCurScreen);
				if (prev != null && prev.webView != null) {
					prev.webView.doOnPause();
				}
			}
			mCurScreen = whichScreen;
			if (null != onScreenChangeListener) {
				BrowserTabContainer target = (BrowserTabContainer) getChildAt(mCurScreen);
				if (target != null) {
					if (target.webView != null) {
						target.webView.doOnResume();
					}
					onScreenChangeListener.onScreenChange(whichScreen, getChildCount(), target.getUrl(), isFirst, isLast);
				}
			}
			invalidate();
		}
	}

	/**
	 * Jumps to the page without animation. The page change listener is always told. Web views are
	 * paused and resumed only when refreshBookMark is true and a screen change listener is set.
	 */
	public void setToScreen(int whichScreen, boolean refreshBookMark) {
		boolean isFirst = false, isLast = false;
		if (whichScreen < 0) {
			isFirst = true;
		}
		if (whichScreen > getChildCount() - 1) {
			isLast = true;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (null != onScreenChangeListener && refreshBookMark) {
			BrowserTabContainer prev = (BrowserTabContainer) getChildAt(mCurScreen);
			if (prev != null && prev.webView != null) {
				prev.webView.doOnPause();
			}
		}
		if (null != onPageChangeListener) {
			onPageChangeListener.onPageChange(whichScreen);
		}

		mCurScreen = whichScreen;
		if (null != onScreenChangeListener) {
			BrowserTabContainer target = (BrowserTabContainer) getChildAt(mCurScreen);
			if (target != null) {
				if (refreshBookMark && target.webView != null) {
					target.webView.doOnResume();
				}
				onScreenChangeListener.onScreenChange(whichScreen, getChildCount(), target.getUrl(), isFirst, isLast);
			}
		}
		scrollTo(whichScreen * getWidth(), 0);
	}
}

/*
 * An abstract pager that lays items out across pages of fitCount items each and keeps a
 * PageControllView showing the current page. Subclasses fill and refresh pages through loadPage,
 * refreshPage and getPage, while addPage and deletePage use the item count to decide whether a
 * whole page must be created or removed. Touch handling scrolls with one finger, snaps by velocity
 * or to the nearest page, and passes two-finger flings to the switchLeft/switchRight hooks.
 * setPageController must be called before any method that uses controller.
 */
package com.garralia.txtw.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.garralia.txtw.utils.controller.Controller;
import com.garralia.txtw.utils.controller.Logger;

public abstract class PageScrollLayout extends ScrollLayout {

	/**
	 * Static, so it is shared by every instance of this class.
	 */
	private static int pointCount = 0;
	protected static final int SWITCH_TAB_SPEED = 10;
	private PageControllView controller;
	/**
	 * Set by a one-finger move; on release it decides between a page snap and a two-finger switch.
	 */
	private boolean isMoving = false;
	/**
	 * Items per page. It must be nonzero before addPage or deletePage is called, since both take a
	 * remainder by it.
	 */
	protected int fitCount;

	public PageScrollLayout(Context context) {
		super(context);
	}
	
	public PageScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PageScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(pointCount < event.getPointerCount())
			pointCount = event.getPointerCount();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Logger.e("ScrollLayout", "event down!");
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if(pointCount < 2 ){
				isMoving = true;
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			Logger.e("ScrollLayout", "event : up");
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			Logger.e("ScrollLayout", "velocityX:" + velocityX);
			// A release with no scrolling and more than one finger can only switch; a release with
			// no scrolling and zero pointers does nothing.
			if (!isMoving && pointCount != 1){
				if(pointCount == 2){
					if (velocityX > SWITCH_TAB_SPEED
							&& Controller.getInstance().isTwoLeft(getContext())) {
						switchLeft();
					} else if (velocityX < -SWITCH_TAB_SPEED
							&& Controller.getInstance().isTwoRight(getContext())) {
						switchRight();
					}
				}
			} else {
				// Only the left fling checks bounds here; a right fling past the end is caught by
				// snapToScreen.
				if (velocityX > 1600
						&& mCurScreen > 0) {
					// 向左滑动
					Logger.e("ScrollLayout", "snap left");
					Logger.v("ScrollLayout", "mCurScreen="
							+ (mCurScreen - 1));
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -1600) {
					// 向右滑动
					Logger.e("ScrollLayout", "snap right");
					snapToScreen(mCurScreen + 1);
				} else {
					// 返回当前位置
					final int screenWidth = getWidth();
					// Rounds to the nearest page: with width 1000, scrollX 1600 gives
					// (1600+500)/1000 = 2, and scrollX 1400 gives 1.
					int destScreen = (getScrollX() + screenWidth / 2)
							/ screenWidth;
					if (destScreen >= getChildCount())
						destScreen = getChildCount() - 1;
					snapToScreen(destScreen);
				}
			}
			pointCount=0;
			isMoving = false;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			pointCount = 0;
			isMoving = false;
			mTouchState = 0;
			break;
		}

		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		Logger.e("ScrollLayout", "onInterceptTouchEvent-slop:" + mTouchSlop);

		final int action = ev.getAction();
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != 0)) { // 如果已经是移动状态的话，则直接返回true，拦截事件，不会传递给子view
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mTouchState = mScroller.isFinished() ? 0
					: 1;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			// Only horizontal travel is measured here, so vertical drags beyond the slop also
			// claim the gesture.
			if (xDiff > mTouchSlop) {
				mTouchState = 1;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = 0;
			break;
		}
		return mTouchState != 0;
	}
	
	/**
	 * After the base snap, an attempt to go past the last page is reported with the raw index and
	 * an empty URL.
	 */
	@Override
	public void snapToScreen(int whichScreen) {
		boolean isFirst = false,isLast = false;
		if(whichScreen<0){
			isFirst = true;
		}
		if(whichScreen>getChildCount()-1){
			isLast = true;
		}
		
		super.snapToScreen(whichScreen);
		if (null != onScreenChangeListener && isLast) {
			onScreenChangeListener.onScreenChange(whichScreen, getChildCount(), "", isFirst, isLast);
		}
	}
	
	/**
	 * The dot count comes from the current child count, so the pages should be added before this
	 * is called.
	 */
	public void setPageController(PageControllView widget) {
		this.controller = widget;
		int size = this.getChildCount();
		controller.load(size,true);
		this.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageChange(int currentPage) {
				controller.select(currentPage);
			}
		});
	}
	
	/**
	 * Empty hooks that subclasses override to react to two-finger flings.
	 */
	public void switchLeft() {};

	public void switchRight() {};
	
	public void hidePageController() {
		this.controller.setVisibility(View.GONE);
	}
	
	protected void removeLastPage() {
		int count = getChildCount();
		removeViewAt(count -1);
	}
	
	protected void reloadPageController(int size) {
		controller.load(size, false);
	}
	
	protected void select(int position) {
		controller.select(position);
	}

	/**
	 * Removes the last page, rebuilds the dots with none checked, refreshes the new last page and
	 * jumps to it, which checks its dot.
	 */
	protected void deleteToNewPage() {
		this.removeLastPage();
		int length = getChildCount();
		reloadPageController(length);
		refreshLast();
		this.setCurrentItem(getChildCount()-1);
	}

	protected void refreshLast() {
		int count = getChildCount();
		refreshPage(count-1);
	}
	
	/**
	 * Every page from the one holding position to the end is refreshed, since the items after it
	 * shift back by one.
	 */
	protected void deletePage(int position) {
		int fromPage = getPage(position);
		int length = getChildCount();
		for(int i=fromPage;i<length;i++) {
			refreshPage(i);
		}
	}

	/**
	 * With fitCount 9, size 18 leaves remainder 0, so the last page is dropped; size 17 only
	 * refreshes the pages.
	 */
	public void deletePage(int size,int position) {
		if(size%fitCount==0){
			deleteToNewPage();
		}else {
			deletePage(position);
		}
	}
	
	protected void addToPage(){
		refreshLast();
	}
	
	/**
	 * The former last page is refreshed first, then loadPage receives the index of the last
	 * existing page, and the children are counted again before the dots are rebuilt.
	 */
	protected void addNewPage() {
		refreshLast();
		int size = getChildCount();
		loadPage(size-1);
		size = getChildCount();
		reloadPageController(size);
		setCurrentItem(size - 1);
	}
	
	/**
	 * A remainder of 1 means the item starts a new page: with fitCount 9, size 10 adds a page,
	 * while size 11 refreshes the last one.
	 */
	public void addPage(int size) {
		if(size%fitCount == 1){
			addNewPage();
		} else {
			addToPage();
		}
	}
	
	public void setCurrentItem(int position) {
		this.setToScreen(position);
	}

	protected abstract void loadPage(int currentScreen);

	protected abstract void refreshPage(int currentScreen);

	protected abstract int getPage(int position);
}

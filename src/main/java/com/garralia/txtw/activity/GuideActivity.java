/*
 * Shows a three-page intro pager where each page pairs a background image with a background color,
 * and only the last page carries a start button. The activity is its own page source through
 * IViewPagerAdapter, and it caches one inflated holder per position so revisited pages reuse their
 * views. The user leaves the intro by tapping the button or by swiping left past the slop on the
 * last page, which dispatchTouchEvent detects. Both paths record the start_once flag, open
 * HomeActivity and finish.
 */
package com.garralia.txtw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garralia.txtw.BaseActivity;
import com.garralia.txtw.R;
import com.garralia.txtw.adapter.ViewPagerAdapter;
import com.garralia.txtw.interfaces.IViewPagerAdapter;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.view.CirclePageIndicator;
import com.melsarel.base.utils.SharedPreferenceUtil;
import com.melsarel.base.utils.UMengUtil;

@SuppressLint("ClickableViewAccessibility")
public class GuideActivity extends BaseActivity implements IViewPagerAdapter,View.OnClickListener{
	private ViewPager mViewPager;
	/**
	 * The page count comes from this array, and mColorIds must have at least as many entries
	 * because instantiateItem indexes both with the same position.
	 */
	private int[] mImageIds={R.drawable.splash1,R.drawable.splash2,R.drawable.splash3};
	private int[] mColorIds= {
		R.color.color_435d96,R.color.color_dc5248,R.color.color_2aa097
	};
	/**
	 * Holds one slot per page, filled lazily by instantiateItem and kept after destroyItem, so
	 * each page is inflated at most once.
	 */
	private ViewHolder[] mViewHolder;
	/**
	 * Down coordinates of the current gesture, plus the platform touch slop that a swipe must
	 * exceed to count.
	 */
	private float mDownX,
	mDownY,mTouchSlot;
	
	private class ViewHolder{
		Button button;
		View rootView;
		ImageView bg;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.guide_page);
		
		setView();
		
		setValue();
		
		setListener();
	}
	@Override
	protected void setView() {
		mViewPager=(ViewPager)findViewById(R.id.guide_viewpager);
		
	}
	@Override
	protected void setValue() {
		ViewPagerAdapter adapter=new ViewPagerAdapter(this);
		mViewPager.setAdapter(adapter);
		// With three pages, a limit of two keeps every page attached once it has been created.
		mViewPager.setOffscreenPageLimit(2);
		mViewHolder=new ViewHolder[mImageIds.length];
		mTouchSlot=ViewConfiguration.get(this).getScaledTouchSlop();
		CirclePageIndicator indicator=(CirclePageIndicator)findViewById(R.id.indicator);
		indicator.setCentered(true);
		indicator.setViewPager(mViewPager);
		indicator.setFillColor(getResources().getColor(R.color.color_ffda44));
		indicator.setPageColor(getResources().getColor(R.color.white));
		// 0: horizontal
		indicator.setOrientation(0);
		indicator.setStrokeWidth(0);
		indicator.setRadius(getResources().getDimensionPixelSize(R.dimen.size_5dip));
	}
	@Override
	protected void setListener() {
		
	}
	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		if(viewId == R.id.start_journey){
			UMengUtil.onEvent(v.getContext(), "experience");
			startMain();
		}
	}
	
	private void startMain(){
		// Saves the start_once flag before leaving, then finishes so that pressing back does not
		// return to the intro.
		SharedPreferenceUtil.setBooleanValue(this, "start_once", true);
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This runs before any child sees the event, so the swipe check works even though the
		// pager consumes the touch; the event is still passed on afterwards.
		if (fling2Main(ev)) {
			startMain();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean fling2Main(MotionEvent ev){
		int action=ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX=ev.getX();
			mDownY=ev.getY();
			return false;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			float mCurrentX=ev.getX();
			float mCurrentY=ev.getY();
			
			float dx=mCurrentX-mDownX;
			float dy=mCurrentY-mDownY;
			
			// Example: down at x=500 and up at x=300 with dy=40 and slop 16 gives dx=-200; on the
			// last page that is horizontal, past the slop and leftward, so it returns true.
			if (mViewPager.getCurrentItem()==(getCount()-1)&&
					Math.abs(dx) > Math.abs(dy) &&
					Math.abs(dx) > mTouchSlot &&
					dx < 0) {
				return true;
			}
			break;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Detaches the pager from its pages before the activity is torn down.
		mViewPager.setAdapter(null);
		super.onDestroy();
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		ViewHolder holder=mViewHolder[position];
		if (holder==null) {
			holder=new ViewHolder();
			holder.rootView=LayoutInflater.from(container.getContext()).inflate(R.layout.guide_page_item, (ViewGroup)container,false);
			holder.button=(Button)holder.rootView.findViewById(R.id.start_journey);
			holder.bg=(ImageView)holder.rootView.findViewById(R.id.page_bg);
			mViewHolder[position]=holder;
		}
		holder.bg.setImageResource(mImageIds[position]);
		holder.rootView.setBackgroundResource(mColorIds[position]);
		// Only the last page shows the button and registers this activity as its click listener;
		// every other page hides it.
		if (position==(getCount()-1)) {
			if (AppPreference.getAppTag(this) == 2) {
				holder.bg.setImageResource(R.drawable.launcher_no_border);
			}
			holder.button.setVisibility(View.VISIBLE);
			holder.button.setOnClickListener(this);
		}else{
			holder.button.setVisibility(View.GONE);
		}
		((ViewGroup)container).addView(holder.rootView);
		return holder.rootView;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewHolder holder=mViewHolder[position];
		// Only the view is removed; the holder stays cached so the next instantiateItem can reuse
		// it.
		if (holder!=null) {
			((ViewGroup)container).removeView(holder.rootView);
		}
		
	}
	
	@Override
	public int getCount() {
		return mImageIds.length;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return -1;
	}
}

/*
 * A ListView with a footer that asks for the next page. A load starts when scrolling goes idle or
 * flings with the last row visible, or when the footer is tapped, but only when not already
 * refreshing and isNoMore is false. prepareForRefreshMore shows the footer and sets REFRESHING,
 * then onLoadMore calls the listener. The caller must call onLoadMoreComplete once the page
 * arrives; this hides the footer and allows the next load. setIsNoMore(true) stops further loads.
 */
package com.garralia.txtw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garralia.txtw.R;

/**
 * 分页控件
 */
public class PageListView extends ListView {
	private OnRefreshListener mOnLoadMoreListener;
	private static final String TAG = "PageListView";
	/**
	 * Listener interface for LoadMore action
	 */
	public interface OnRefreshListener {
		/**
		 * Called when the user loads more items.
		 */
		public void onRefresh();
	}

	public PageListView(Context context) {
		super(context);
		init(context);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private int mRefreshState;
	private LayoutInflater mInflater;
	private ViewGroup mRefreshMoreView;
	private static final int TAP_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private boolean isNoMore = false;
	
	private void init(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starting in REFRESHING means neither scrolling nor tapping triggers a load until
		// onLoadMoreComplete has been called once.
		mRefreshState = REFRESHING;
		View refreshMoreView = mInflater.inflate(
				R.layout.pull_to_refresh_footer, this, false);
		mRefreshMoreView = (ViewGroup) refreshMoreView
				.findViewById(R.id.rly_pull_refresh);
		mRefreshMoreView
				.setOnClickListener(new OnClickLoadMoreListener());
		Animation loadmoreAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate_anim);
		mRefreshMoreView.findViewById(R.id.pull_to_refresh_more_image)
				.startAnimation(loadmoreAnim);
		addFooterView(refreshMoreView);
		this.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					// getCount includes the footer, so this checks that the footer row is visible.
					// Example: 20 items plus the footer give a count of 21, and the check needs
					// last visible position 20.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !getIsNoMore() && !isRefreshing()){
						prepareForRefreshMore();
						onLoadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void resetFooter() {
		// The state check makes repeated completion calls do nothing after the first.
		if (mRefreshState != TAP_TO_REFRESH) {
			mRefreshState = TAP_TO_REFRESH;
			hideFotterMoreView();
		}
	}

	public boolean isRefreshing() {
		return mRefreshState == REFRESHING;
	}

	public void onLoadMore() {
		// Calling this directly does not set REFRESHING, so direct callers get no guard against a
		// second load.
		if (getIsNoMore()) {
			return;
		}
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onRefresh();
		}
	}
	public boolean getIsNoMore() {
		return isNoMore;
	}

	public void setIsNoMore(boolean isNoMore) {
		this.isNoMore = isNoMore;
	}

	private class OnClickLoadMoreListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Same guards as the scroll path, so a tap during a load or after the last page is
			// ignored.
			if (mRefreshState != REFRESHING && !getIsNoMore()) {
				prepareForRefreshMore();
				onLoadMore();
			}
		}
	}

	public void onLoadMoreComplete() {
		resetFooter();

	}

	public void prepareForRefreshMore() {
		showFooterMoreView();
		mRefreshState = REFRESHING;
	}

	public void hideFotterMoreView() {
		// Both footer toggles do nothing until an adapter is set.
		if (mRefreshMoreView != null && getAdapter() != null) {
			if (mRefreshMoreView.getVisibility() == VISIBLE) {
				mRefreshMoreView.setVisibility(GONE);
			}
		}
	}

	public void showFooterMoreView() {
		if (mRefreshMoreView != null && getAdapter() != null) {
			if (mRefreshMoreView.getVisibility() == GONE) {
				mRefreshMoreView.setVisibility(VISIBLE);
			}
		}
	}

	public void setOnLoadMoreListener(OnRefreshListener onRefreshListener) {
		mOnLoadMoreListener = onRefreshListener;
	}

}

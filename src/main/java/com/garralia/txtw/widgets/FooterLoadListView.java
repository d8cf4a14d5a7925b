/*
 * A ListView with a tappable "load more" footer row. A tap on the footer while it is idle shows
 * the progress bar and loading text, sets mRefreshState to REFRESHING and calls the registered
 * listener. Taps are ignored until the host calls onLoadMoreComplete, which puts the tap prompt
 * back. The footer can be taken off and put back with hide/show, which decide from its current
 * visibility. isNoMore is only stored and returned here.
 */
package com.garralia.txtw.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.controller.Logger;

public class FooterLoadListView extends ListView {

    private static final String TAG = "PageListView";

    /**
     * Busy state: while set, taps on the footer are ignored.
     */
    private static final int REFRESHING = 0x2;
    /**
     * Idle state, so the first tap after init goes through.
     */
    private static final int TAP_TO_REFRESH = 0x1;

    private RelativeLayout mRefreshMoreView;
    private TextView mRefreshMoreViewText;
    private LayoutInflater mInflater;
    private ProgressBar mRefreshMoreViewProgress;
    private OnRefreshListener mOnLoadMoreListener;

    private int mRefreshState;
    /**
     * Only read and written through its getter and setter; nothing in this class acts on it.
     */
    private boolean isNoMore = false;

    public FooterLoadListView(Context context) {
        super(context);
        init(context);
    }

    public FooterLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FooterLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    public boolean getIsNoMore(){
        return isNoMore;
    }
    
    public void setIsNoMore(boolean isNoMore){
        this.isNoMore = isNoMore;
    }

    /**
     * The footer is inflated against this list but not attached, so it gets list-style layout
     * params, and it is then added as a footer. It is visible at this point, so the first hide
     * call will remove it.
     */
    private void init(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRefreshState = TAP_TO_REFRESH;
        mRefreshMoreView = (RelativeLayout) mInflater.inflate(
                R.layout.pull_to_refresh_footer, this, false);
        mRefreshMoreViewText = (TextView) mRefreshMoreView
                .findViewById(R.id.pull_to_refresh_more_text);
        mRefreshMoreViewProgress = (ProgressBar) mRefreshMoreView
                .findViewById(R.id.pull_to_refresh_more_progress);
        mRefreshMoreView.setOnClickListener(new OnClickLoadMoreListener());
        addFooterView(mRefreshMoreView);

    }

    /**
     * The VISIBLE check makes repeated calls do nothing, so the footer is removed once.
     */
    public void hideFotterMoreView() {
        if (mRefreshMoreView != null
                && mRefreshMoreView.getVisibility() == View.VISIBLE) {
            mRefreshMoreView.setVisibility(View.GONE);
            removeFooterView(mRefreshMoreView);
        }
    }

    /**
     * Only acts after a hide has set GONE, so the footer is never added a second time while it is
     * still present.
     */
    public void showFooterMoreView() {
        if (mRefreshMoreView != null
                && mRefreshMoreView.getVisibility() == View.GONE) {
            mRefreshMoreView.setVisibility(View.VISIBLE);
            addFooterView(mRefreshMoreView);
        }
    }

    public void setOnLoadMoreListener(OnRefreshListener onRefreshListener) {
        mOnLoadMoreListener = onRefreshListener;
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Does nothing when already idle, so extra completion calls are harmless.
     */
    private void resetFooter() {
        if (mRefreshState != TAP_TO_REFRESH) {
            mRefreshState = TAP_TO_REFRESH;

            mRefreshMoreViewText
                    .setText(R.string.pull_to_refresh_tap_more_label);
            mRefreshMoreViewProgress.setVisibility(View.GONE);
        }
    }

    private class OnClickLoadMoreListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Ignoring taps while REFRESHING keeps a second listener call from starting before the
            // first load completes.
            if (mRefreshState != REFRESHING) {
                prepareForRefreshMore();
                onLoadMore();
            }
        }

    }

    /**
     * Public so a caller can start a load itself the same way a tap does: call this, then
     * onLoadMore.
     */
    public void prepareForRefreshMore() {
        mRefreshMoreViewProgress.setVisibility(View.VISIBLE);
        mRefreshMoreViewText
                .setText(R.string.pull_to_refresh_refreshing_label);
        mRefreshState = REFRESHING;
    }

    /**
     * Leaves the state unchanged. Without a listener the footer stays in REFRESHING until
     * onLoadMoreComplete is called.
     */
    public void onLoadMore() {
    	Logger.d(TAG,"onLoadMore");
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onRefresh();
        }
    }

    public void onLoadMoreComplete() {
    	Logger.d(TAG,"onLoadMoreComplete");
        resetFooter();
    }
}

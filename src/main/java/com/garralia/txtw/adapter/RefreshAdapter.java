/*
 * Pages a list into a BaseAdapter. getCount returns mAdapterCount, which starts at up to
 * DEFAULT_PAGE_SIZE items and grows by page whenever the scroll listener sees the end of the list,
 * capped at size. onRefresh resets it to the first page. compute runs only from the constructor,
 * so size reflects the list as it was then. Subclasses supply the row views and reset.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.garralia.txtw.interfaces.OnRefreshListener;

import java.util.List;

public abstract class RefreshAdapter<T> extends BaseAdapter implements OnRefreshListener {
	
	/*** 默认分页数 */
	protected static final int DEFAULT_PAGE_SIZE = 20;
	/*** 适配器接收的数据列表 */
	protected List<T> mList;
	/*** 上下文 */
	protected Context mContext;
	/*** 总共的数量 */
	protected int size;
	/*** 加载View的线性对象 */
	protected LayoutInflater pLayoutInflater;
	protected Resources pResources;
	/** 当前已经显示的条目总数量，由刷新 {@link #onRefresh} 或列表滑动改变 */
	protected int mAdapterCount = DEFAULT_PAGE_SIZE;
	protected ListView mListView;
	/*** 分页数 */
	protected int page = DEFAULT_PAGE_SIZE;
	/*** 布局id */
	protected int resourceId;
	
	/**
	 * 不带图片的吐司提示框
	 * 
	 * @param message
	 * @param time
	 */
	protected void toast(String message, int time) {
		try {
			Toast toast = Toast.makeText(mContext, message, time);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 不带图片的吐司提示框
	 * 
	 * @param message
	 */
	protected void toast(String message) {
		toast(message, Toast.LENGTH_SHORT);
	}
	
	public RefreshAdapter(List<T> list, Context context) {
		this.mList = list;
		this.mContext = context;
		pLayoutInflater = LayoutInflater.from(mContext);
		pResources = mContext.getResources();
		compute();
		// Example: 45 items show 20 at first, while 7 items show all 7.
		mAdapterCount = size > DEFAULT_PAGE_SIZE ? DEFAULT_PAGE_SIZE : size;
	}
	
	@Override
	public int getCount() {
		return mAdapterCount;
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0; 
	}
	
	protected abstract class Holder {
		protected abstract void setId(int position);
	}
	
	public int getTotalSize() {
		return size;
	}
	
	private void compute() {
		// A null list counts as empty.
		this.size = mList == null ? 0 : mList.size();
	}
	
	public abstract void reset();
	
	@Override
	public void onRefresh() {
		mAdapterCount = DEFAULT_PAGE_SIZE;
		mAdapterCount = size > mAdapterCount ? mAdapterCount : size;
		notifyDataSetChanged();
	}
	
	/*** 列表滑动监听器 */
	protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Nothing more to load once every item is shown.
			if (mAdapterCount == size) return;
			// True when the last visible row is the last adapter row. Example with size 45: 20
			// becomes 40, then 40 + 20 > 45, so the count jumps to 45.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (mAdapterCount + page <= size) {
					mAdapterCount += page;
					notifyDataSetChanged();
				} else {
					mAdapterCount = size;
					notifyDataSetChanged();
				}
			}
		}
	};
	
	public AbsListView.OnScrollListener getOnScrollListener() {
		return onScrollListener;
	}
	
}

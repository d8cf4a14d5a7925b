/*
 * Lists browsing history in an expandable list of five day-range groups: today, yesterday, the day
 * before, within a week, and earlier. Only the first group is read from HistoryController at
 * start. The other groups are fetched the first time they are clicked and stored in cache, keyed
 * by group position, which the adapter reads. Tapping an entry sends its URL to WebViewTagManager
 * and closes the screen, and the clear button wipes all history after a confirmation dialog.
 */
package com.garralia.txtw.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.HistoryBoardAdapter;
import com.garralia.txtw.control.HistoryController;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.entity.HistoryEntity;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.DialogFactory;
import com.melsarel.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览历史的Activity
 * 
 */
@SuppressLint("InflateParams")
public class HistoryBoardActivity extends ToolActionBarActivity implements View.OnClickListener{

	// 清除历史记录按钮
	private TextView deleteHistory;
	
	private ExpandableListView listView;
		
	// 分组标题
	private List<String> groupTypes;
	// 适配器
	private HistoryBoardAdapter adapter;

	/**
	 * Day offsets handed to the controller; theDayBeforeToday (0) is also the cache key and the
	 * group index for today.
	 */
	private final int theDayBeforeToday = 0;

	private final int THREE_DAYS_BEFORE_TODAY = 3;

	private final int A_WEEK_BEFORE_TODAY = 7;

	private final int TWO_WEEKS_BEFORE_TODAY = 14;

	/**
	 * Passed together with A_WEEK_BEFORE_TODAY to fetch the earliest group.
	 */
	private final int Jan_1_1970_GMT = -1; // 1970年1月1日

	// 按分组缓存的历史记录
	private Map<Integer, List<HistoryEntity>> cache;
	// 历史记录控制器
	private HistoryController control;
	
	/**
	 * Log tag used when a tapped entry's URL is printed.
	 */
	private String TAG=HistoryBoardActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.history_board);
		
		setView();
		
		setValue();
		
		setListener();
	}

	@Override
	protected void setView() {
		super.setView();
		
		listView=(ExpandableListView)findViewById(R.id.history_board_list);
		deleteHistory=(TextView)findViewById(R.id.save);
		
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void setValue() {
		setTitleString(R.string.pref_clear_browser_data_history);
		deleteHistory.setText(R.string.clear);
		
		control=new HistoryController(this);
		cache = new HashMap<Integer, List<HistoryEntity>>();
		List<HistoryEntity> ll = control.getAllHistory();
		// If there is no history at all, the adapter is never set and cache stays empty, which the
		// clear button later reports as no records.
		if (ll!=null && ll.size()!=0){
			List<HistoryEntity> historyList = control.getHistyoryAtSomeDay(theDayBeforeToday);
			cache.put(theDayBeforeToday, historyList);
			setExpandGroup();
			setListAdapter();
			listView.setGroupIndicator(null);
			// 默认展开第一项（今天）
			listView.expandGroup(0);
		} 

	}

	/**
	 * 给分组设置标题
	 */
	private void setExpandGroup() {
		// Titles are added in group order 0 to 4, matching the positions that loadData maps to
		// queries.
		groupTypes = new ArrayList<String>();
		groupTypes.add(getResources().getString(R.string.today));
		groupTypes.add(getResources().getString(R.string.yesterday));
		groupTypes.add(getResources().getString(R.string.before_yesterday));
		groupTypes.add(getResources().getString(R.string.before_a_week));
		groupTypes.add(getResources().getString(R.string.more_earlier));
	}

	/**
	 * 构造适配器
	 */
	private void setListAdapter() {
		adapter = new HistoryBoardAdapter(this, groupTypes, cache);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		deleteHistory.setOnClickListener(this);
		// 监听组打开事件
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				loadData(groupPosition);
				adapter.notifyDataSetChanged();
				// Returning false lets the list expand or collapse the group once its data is
				// loaded.
				return false;
			}
		});
		// 监听组内孩子的事件
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group's list is already in cache because onGroupClick loaded it before the
				// group could open.
				HistoryEntity entity = cache.get(groupPosition).get( 
						childPosition);
				WebViewTagManager webViewManager = WebViewTagManager.getInstance();
				Log.i(TAG, String.valueOf(entity.getUrl()));
				// An entry with no URL is left unhandled. Otherwise the URL is loaded in the
				// shared web view manager, if one exists, and this screen closes.
				if (StringUtil.isEmpty(entity.getUrl())) {
					return false;
				} else {
					if (webViewManager != null) {
						webViewManager.loadUrl(entity.getUrl());
					}
					finish();
					return true;
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == deleteHistory){
			// An empty cache means either no history was found at start or it has already been
			// cleared.
			if (cache.size() == 0){		
				ToastUtil.make(this, R.string.no_history_record);
				return;
			}
			String clear = getResources().getString(R.string.clear);
			DialogFactory.showSimpleTipDialog(this,
					getResources().getString(R.string.clear_history_record),
					clear, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 返回-1表示删除失败
							int count = control.clearHistory();
							// A count of 0 shows no toast, and any other count except -1 reports
							// success.
							if (count == -1)
								ToastUtil.make(HistoryBoardActivity.this, R.string.delete_fail);
							else if (count != 0)
								ToastUtil.make(HistoryBoardActivity.this, R.string.delete_success);
							// Dropping the cache and the adapter empties the list, and later taps
							// on clear then show the no-record toast.
							cache.clear();
							adapter = null;
							listView.setAdapter(adapter);
						}
					});
		}

	}

	/**
	 * 从数据库中加载组对应的历史记录
	 * 
	 * @param groupPosition
	 */
	public void loadData(int groupPosition) {
		// 如果为空，重新从数据库获得历史记录
		if (cache.get(groupPosition) == null) {
			// Example mappings: position 1 reads one day back, position 3 passes
			// A_WEEK_BEFORE_TODAY and 2 to the duration query, and position 4 passes
			// Jan_1_1970_GMT and A_WEEK_BEFORE_TODAY.
			List<HistoryEntity> list = null;
			// 当天之前几天的历史记录
			if (groupPosition < THREE_DAYS_BEFORE_TODAY)
				list = control.getHistyoryAtSomeDay(groupPosition); // 0,1,2
			// 一周前
			else if (groupPosition == THREE_DAYS_BEFORE_TODAY)
				list = control.getHistoryInDuration(A_WEEK_BEFORE_TODAY,
						2); // 3
			// 更早以前的
			else if (groupPosition > THREE_DAYS_BEFORE_TODAY)
				list = control.getHistoryInDuration(Jan_1_1970_GMT,
						A_WEEK_BEFORE_TODAY); // 4
			// The result is stored even when it is null, and a null entry fails the check above,
			// so that group is queried again on its next click.
			cache.put(groupPosition, list);
		} else if (cache.get(groupPosition) != null)
			cache.get(groupPosition);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the cached lists when the screen is destroyed.
		cache.clear();
	}

}

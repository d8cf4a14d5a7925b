/*
 * Shows browsing history as an expandable list of five date groups and lets the user open an entry
 * or clear all of it. Once the view exists it is bound, filled and wired, in that order. Group 0
 * is loaded up front. The other groups are fetched from HistoryController only when their header
 * is clicked, and each result is stored in a map keyed by group position, the same map the adapter
 * is built with. Choosing an entry passes its URL to WebViewTagManager and closes the activity.
 */
package com.garralia.txtw.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HistoryFragment extends Fragment implements View.OnClickListener{
	private final int theDayBeforeToday = 0;
	/**
	 * Group index where the single-day groups end: indexes 0 to 2 are single days, 3 is the week
	 * group and anything above 3 is the oldest group.
	 */
	private final int THREE_DAYS_BEFORE_TODAY = 3;
	private final int A_WEEK_BEFORE_TODAY = 7;
	private final int TWO_WEEKS_BEFORE_TODAY = 14;
	private final int Jan_1_1970_GMT = -1;
	
	/**
	 * Entry lists keyed by group position. The map stays empty when no history existed at start or
	 * after a clear, and onClick relies on that to report that there is nothing to clear.
	 */
	private Map<Integer, List<HistoryEntity>> cache;
	
	private ExpandableListView listView;
	private TextView deleteHistory;
	
	private HistoryController control;
	
	private HistoryBoardAdapter adapter;
	private List<String> groupTypes;
	
	private String TAG = HistoryFragment.class.getSimpleName();
    @Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.history_board, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: setView looks up the views that setValue fills and setListener wires.
		setView(view);
		setValue();
		setListener();
		
	}
	
	private void setView(View view){
		listView = (ExpandableListView) view.findViewById(R.id.history_board_list);
		deleteHistory = (TextView) view.findViewById(R.id.save);
	}
	
	@SuppressWarnings({ "unchecked", "unused" })
	private void setValue(){
		deleteHistory.setText(R.string.clear);
		
		control = new HistoryController(getActivity());
		cache = new HashMap<Integer, List<HistoryEntity>>();
		// Used only as an emptiness test. With no history, no groups, adapter or cache entry are
		// created.
		List<HistoryEntity> list = control.getAllHistory();
		if(list == null || list.size() == 0){
		} else {
			List<HistoryEntity> entity = control.getHistyoryAtSomeDay(0);
			cache.put(0, entity);
			setExpandGroup();
			setListAdapter();
			listView.setGroupIndicator(null);
			// Group 0 can be opened at once because its list was cached above.
			listView.expandGroup(0);
		}
	}
	
	private void setListener(){
		deleteHistory.setOnClickListener(this);
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The cache is filled before the adapter is notified. Returning false lets the
				// list expand or collapse the group as usual.
				loadData(groupPosition);
				adapter.notifyDataSetChanged();
				return false;
			}
		});
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group's list is present here, because it was preloaded for group 0 or loaded
				// by the group click that opened it.
				HistoryEntity entity = cache.get(groupPosition).get(childPosition);
				WebViewTagManager manager = WebViewTagManager.getInstance();
				Log.i(TAG, String.valueOf(entity.getUrl()));
				// Returning false leaves the click unconsumed and the screen open.
				if(StringUtil.isEmpty(entity.getUrl())){
					return false;
				}
				if(manager!=null){
					manager.loadUrl(entity.getUrl());
				}
				getActivity().finish();
				return true;
			}
		});
	}
	
	/**
	 * Example: positions 0 to 2 call getHistyoryAtSomeDay with the position, so position 1 passes
	 * 1. Position 3 asks for the range (7, 2) and 4 or above for (-1, 7). A position that already
	 * holds a list is not fetched again.
	 */
	public void loadData(int groupPosition){
		if(cache.get(groupPosition) == null){
			List<HistoryEntity> data = null;
			if(groupPosition < THREE_DAYS_BEFORE_TODAY){
				data = control.getHistyoryAtSomeDay(groupPosition);
			} else if(groupPosition == THREE_DAYS_BEFORE_TODAY) {
				data = control.getHistoryInDuration(A_WEEK_BEFORE_TODAY, 2);
			} else if(groupPosition > THREE_DAYS_BEFORE_TODAY){
				data = control.getHistoryInDuration(Jan_1_1970_GMT, A_WEEK_BEFORE_TODAY);
			}
			cache.put(groupPosition, data);
		} else {
			List<HistoryEntity> data = cache.get(groupPosition);
		}
	}
	
	private void setExpandGroup(){
		groupTypes = new ArrayList<String>();
		groupTypes.add(getResources().getString(R.string.today));
		groupTypes.add(getResources().getString(R.string.yesterday));
		groupTypes.add(getResources().getString(R.string.before_yesterday));
		groupTypes.add(getResources().getString(R.string.before_a_week));
		groupTypes.add(getResources().getString(R.string.more_earlier));
	}
	
	private void setListAdapter(){
		adapter = new HistoryBoardAdapter(getActivity(), groupTypes, cache);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if(v == deleteHistory){
			if(this.cache.size() == 0){
				ToastUtil.make(getActivity(), R.string.no_history_record);
				return;
			}
			String title = getResources().getString(R.string.clear);
			String message = getResources().getString(R.string.clear_history_record);
			DialogFactory.showSimpleTipDialog(getActivity(), message, title, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A count of -1 shows the failure toast, any other non-zero count the success
					// toast, and 0 shows nothing. The cache and the adapter are dropped in every
					// case.
					int count = control.clearHistory();
					if(count == -1){
						ToastUtil.make(getActivity(), R.string.delete_fail);
					} else if(count != 0){
						ToastUtil.make(getActivity(), R.string.delete_success);
					}
					HistoryFragment.this.cache.clear();
					adapter = null;
					// With no adapter the list shows no groups.
					listView.setAdapter(adapter);
					
				}
			});
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// setValue builds a new map the next time the view is created.
		this.cache.clear();
	}

}

/*
 * Feeds an expandable list of browsing history: each group is a heading from groupTypes, and its
 * children are the HistoryEntity records stored in the map under that group's position. Headings
 * and records line up by index, so the map key for a heading's records must equal that heading's
 * position in groupTypes. Child rows reuse recycled views through a holder kept in the view's tag,
 * and pass favicon loading to the owning activity. Group rows are rebuilt on every call, with an
 * up or down indicator.
 */
package com.garralia.txtw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.BaseActivity;
import com.garralia.txtw.entity.HistoryEntity;

import java.util.List;
import java.util.Map;

public class HistoryBoardAdapter extends BaseExpandableListAdapter {

	class GroupViewHolder {
	}

	class ChildViewHolder {
		TextView title, url;
		ImageView favIcon;
	}

	BaseActivity activity;
	private LayoutInflater li;
	private List<String> groupTypes;
	private Map<Integer, List<HistoryEntity>> data;
	/**
	 * Shared across getChildView calls and overwritten on each one, so it only describes the row
	 * currently being bound.
	 */
	private ChildViewHolder childViewHolder;

	public HistoryBoardAdapter(Context c, List<String> groupTypes, Map<Integer, List<HistoryEntity>> data) {
		// c must be a BaseActivity, otherwise this cast throws ClassCastException;
		// favicons are loaded through it.
		this.activity = (BaseActivity) c;
		this.groupTypes = groupTypes;
		li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// If the map has no entry for this group, list is null and this throws, whereas
		// getChildrenCount reports 0 for the same case.
		List<HistoryEntity> list = data.get(groupPosition);
		return list.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = li.inflate(R.layout.history_board_child_item, null);

			childViewHolder = new ChildViewHolder();
			childViewHolder.title = (TextView)convertView.findViewById(R.id.history_child_title);
			childViewHolder.url = (TextView)convertView.findViewById(R.id.history_child_url);
			childViewHolder.favIcon = (ImageView)convertView.findViewById(R.id.history_child_icon);

			convertView.setTag(childViewHolder);

		}else{
			// A recycled row already carries its holder, so the findViewById lookups are skipped.
			childViewHolder = (ChildViewHolder)convertView.getTag();
		}

		HistoryEntity history = data.get(groupPosition).get(childPosition);

		childViewHolder.title.setText(history.getTitle());
		childViewHolder.url.setText(history.getUrl());

		activity.loadImage(childViewHolder.favIcon, history.getFavIconUrl(), R.drawable.website);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing key counts as no children; for example, with three headings and map keys 0 and
		// 2, group 1 shows its heading but expands to nothing.
		return data.get(groupPosition) == null ? 0 : data.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// The count comes from the headings, so a map key at or beyond groupTypes.size() is never
		// shown.
		return groupTypes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// convertView is ignored here, so every group row is freshly inflated.
		View ll = li.inflate(R.layout.history_board_group_item, null);

		TextView tv = (TextView)ll.findViewById(R.id.history_group_title);
		ImageView indicator = (ImageView)ll.findViewById(R.id.history_group_indicator);

		tv.setText(groupTypes.get(groupPosition));

		if(isExpanded){
			indicator.setBackgroundResource(R.drawable.navigator_up);
		}else{
			indicator.setBackgroundResource(R.drawable.navigator_down);
		}

		return ll;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are bare positions, which shift when the data changes, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}

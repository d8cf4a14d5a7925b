/*
 * Feeds a list view with search-history rows and colours the current key inside each name. It
 * appends one blank entity, which makes the final row the clear-history entry. setData must run
 * before any count or view call, and the constructor ensures this. setKey changes only how names
 * are coloured on the next getView.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.beans.SearchHistoryEntity;
import com.melsarel.base.utils.StringUtil;

import java.util.List;
import java.util.regex.Pattern;

public class SearchHistoryAdapter extends BaseAdapter {

	private List<SearchHistoryEntity> searchHistoryEntitys;

	private Context mContext;
	private String keyString;

	public SearchHistoryAdapter(Context context, List<SearchHistoryEntity> datas) {
		this.mContext = context;
		this.setData(datas);
	}

	/**
	 * The caller's list becomes this adapter's own list and gets the blank entity added to its
	 * end, so the caller sees one extra element. A list held from an earlier call is emptied
	 * first.
	 */
	public void setData(List<SearchHistoryEntity> datas) {
		if (searchHistoryEntitys != null) {
			searchHistoryEntitys.clear();
		}
		searchHistoryEntitys = datas;
		// the last row is used as the "clear history" item
		SearchHistoryEntity entity = new SearchHistoryEntity();

		searchHistoryEntitys.add(entity);
	}

	public List<SearchHistoryEntity> getData() {
		return searchHistoryEntitys;
	}

	public void setKey(String key) {
		keyString = key;
	}

	@Override
	public int getCount() {
		// The count includes the appended blank entity, so two history entries give a count of 3
		// and row 2 is the clear row.
		return searchHistoryEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return searchHistoryEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.tv_history_name);
		TextView clear = (TextView) convertView.findViewById(R.id.tv_history_clear);
		ImageView imgGoto = (ImageView) convertView.findViewById(R.id.img_goto);
		// Recycled views keep their earlier text and visibility, so both branches set all three
		// views every time.
		if (position == getCount() - 1) {
			clear.setText(R.string.Commons_ClearHistory);
			title.setText(" ");
			imgGoto.setVisibility(View.INVISIBLE);
		} else {
			clear.setText(" ");
			title.setText(Html.fromHtml(getColored(searchHistoryEntitys.get(position).getName())));
			imgGoto.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * The key matches case-insensitively and literally, and the matched text keeps its own
	 * case: key "ab" turns "xABy" into "x<font color='#44A336'>AB</font>y".
	 */
	private String getColored(String str) {
		if (!StringUtil.isEmpty(keyString))
			return str.replaceAll("(?i)" + Pattern.quote(keyString),
					"<font color='#44A336'>$0</font>");
		else
			return str;
	}

}

/*
 * Turns two parallel arrays, labels and checked flags, into grid cells for a dialog, each made of
 * a checkbox and a text. Cells are reused through a holder kept in the view tag. The checked array
 * must be at least as long as entries, because the count follows entries alone.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garralia.txtw.R;

/**
 * 对话框中带复选框的网格项adapter
 */
public class DialogGridAdapter extends BaseAdapter {
	
	private CharSequence[] entries;
	private boolean[] checked;
	private Context context;
	private ViewHolder holder;

	static class ViewHolder {
		public CheckBox cb;
		public TextView text;
	}

	public DialogGridAdapter(Context context, CharSequence[] entries, boolean[] checked) {
		this.context = context;
		this.entries = entries;
		this.checked = checked;
	}

	@Override
	public int getCount() {
		// A null entries array yields an empty grid.
		return entries == null ? 0 : entries.length;
	}

	@Override
	public Object getItem(int position) {
		return entries[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.preference_grid_dialog_item, null);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_checkbox);
			holder.text = (TextView) convertView.findViewById(R.id.item_radio_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setText(entries[position]);
		// No listener is set here, so the checked array is only read, never written back.
		holder.cb.setChecked(checked[position]);

		return convertView;
	}
	
}

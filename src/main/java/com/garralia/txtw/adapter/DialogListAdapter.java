/*
 * Turns parallel arrays of labels and checked flags into single-column dialog rows, where the mark
 * is an image that is shown or hidden rather than a checkbox. If a textSize array is passed, rows
 * 0 to 3 get the fixed sizes 10, 12, 14 and 15 sp, growing with position. Rows are reused through
 * a holder kept in the view tag, and the checked array must be at least as long as entries.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;

public class DialogListAdapter extends BaseAdapter {
	
	private CharSequence[] entries;
	private boolean[] checked;
	/**
	 * Only whether this is null matters; its values are never read.
	 */
	private float[] textSize;
	private Context context;
	private ViewHolder holder;


	static class ViewHolder {
		public ImageView cb;
		public TextView text;
	}

	public DialogListAdapter(Context context, CharSequence[] entries, boolean[] checked, float[] textSize) {
		this.context = context;
		this.entries = entries;
		this.checked = checked;
		this.textSize = textSize;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.preference_list_dialog_item, null);
			holder.cb = (ImageView) convertView.findViewById(R.id.item_checkbox);
			holder.text = (TextView) convertView.findViewById(R.id.item_radio_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions from 4 upward are not resized here, and a passed array of any length turns on
		// the sizing for rows 0 to 3.
		if (textSize != null) {
			switch(position) {
			case 0:
				holder.text.setTextSize(10);
				break;
			case 1:
				holder.text.setTextSize(12);
				break;
			case 2:
				holder.text.setTextSize(14);
				break;
			case 3:
				holder.text.setTextSize(15);
				break;
			}
		}

		holder.text.setText(entries[position]);
		// An unchecked row removes the mark entirely with GONE, so it takes up no space.
		holder.cb.setVisibility(checked[position]? View.VISIBLE: View.GONE);

		return convertView;
	}
	
}

/*
 * Lists HomePageRecommandBean names in single-text rows, reusing each row's ViewHolder through its
 * tag, and returns a bean's site by position.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.beans.HomePageRecommandBean;

import java.util.List;

public class HomePageAdapter extends RefreshAdapter<HomePageRecommandBean> {
	
	public HomePageAdapter(List<HomePageRecommandBean> list, Context context) {
		super(list, context);
		reset();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = pLayoutInflater.inflate(R.layout.homepage_recommand_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_item_page);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mList.get(position).name);
		return convertView;
	}
	
	public String getSite(int position) {
		return mList.get(position).site;
	}
	
	@Override
	public void reset() {
		// Replaces the base class's first-page limit so all size items show at once; the
		// constructor calls this after the base has computed size.
		mAdapterCount = size;
	}
	
	private class ViewHolder extends Holder {
		private TextView name;
		@Override
		protected void setId(int position) {
			name.setId(position);
		}
	}
}

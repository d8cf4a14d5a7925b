/*
 * Shows classification rows, each with a name, two description lines and an icon chosen from the
 * name. getCount and getView read the list reference directly. setData only swaps that reference,
 * so the list redraws only when notifyDataSetChanged is called from outside.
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
import com.garralia.txtw.service.beans.AddNavigationClassificationBean;

import java.util.List;

public class AddNavigationClassificationAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	List<AddNavigationClassificationBean> classificationItemList;

	public AddNavigationClassificationAdapter(Context context,List<AddNavigationClassificationBean> classificationItemList) {
		this.context = context;
		this.classificationItemList = classificationItemList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<AddNavigationClassificationBean> data) {
		this.classificationItemList = data;
	}

	@Override
	public int getCount() {
		return classificationItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, but since no holder is kept, all four child views are
		// looked up again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addnavigation_search_item, null);
		}
		TextView tv_sites_name = (TextView) convertView.findViewById(R.id.tv_sites_name);
		TextView tv_descriptionInfo1 = (TextView) convertView.findViewById(R.id.tv_descriptionInfo1);
		TextView tv_descriptionInfo2 = (TextView) convertView.findViewById(R.id.tv_descriptionInfo2);
		ImageView img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
		String classificationName = classificationItemList.get(position).getClassificationName();
		tv_sites_name.setText(classificationName);
		tv_descriptionInfo1.setText(classificationItemList.get(position).getDescriptionInfo1());
		tv_descriptionInfo2.setText(classificationItemList.get(position).getDescriptionInfo2());
		
		// The icon is picked by comparing the name with localized string resources, so a name
		// matches only in the language those strings resolve to. For example, a name equal to the
		// game string gets the game drawable. Any name matching none of the seven checked strings
		// falls through to the shopping icon.
		if(classificationName.equals(context.getString(R.string.entertainment))){
			img_logo.setBackgroundResource(R.drawable.entertainment);
		}else if(classificationName.equals(context.getString(R.string.mv_audio))){//视听网站
			img_logo.setBackgroundResource(R.drawable.mv_audio);
		}else if(classificationName.equals(context.getString(R.string.game))){//游戏
			img_logo.setBackgroundResource(R.drawable.game);
		}else if(classificationName.equals(context.getString(R.string.novel))){//小说
			img_logo.setBackgroundResource(R.drawable.novel);
		}else if(classificationName.equals(context.getString(R.string.life))){//生活
			img_logo.setBackgroundResource(R.drawable.life);
		}else if(classificationName.equals(context.getString(R.string.social))){//社交
			img_logo.setBackgroundResource(R.drawable.social);
		}else if(classificationName.equals(context.getString(R.string.information))){//资讯
			img_logo.setBackgroundResource(R.drawable.information);
		}else{
			img_logo.setBackgroundResource(R.drawable.shopping);//购物
		}
		return convertView;
	}
}

/*
 * Shows one page of tabs from the dialog's mTabs, starting at startIndex and at most mAdapterCount
 * rows long. reset sets that count to 30 and trims it to the tabs left, recompute trims it again
 * and redraws, and refresh moves the page to a new start. Each row shows the tab title (the
 * default label for a home tab), a check background when selected, and a cropped screenshot.
 * Tapping the image switches tabs; tapping close removes the tab or, if removal is not allowed,
 * returns home and closes the dialog.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.NewMainAddTabsDialog;
import com.garralia.txtw.activity.Tab;

import java.util.List;

public class AddTabMoreListAdapter extends RefreshAdapter<Tab> {

	private int startIndex;
	private int color;
	private String default_tab_title;
	NewMainAddTabsDialog dialog;
	
	public AddTabMoreListAdapter(List<Tab> mList, Context context) {
		super(mList, context);
	}

	public AddTabMoreListAdapter(int start,Context context,NewMainAddTabsDialog addTabDialog) {
		super(addTabDialog.mTabs, context);
		dialog = addTabDialog;
		startIndex = start;
		reset();
		color = pResources.getColor(android.R.color.transparent);
		default_tab_title = pResources.getString(R.string.label_tab_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			convertView = pLayoutInflater.inflate(R.layout.more_page_list_item, null);
			holder = new ViewHolder();
			holder.page = (TextView) convertView.findViewById(R.id.tab_title) ;
			holder.close =  (ImageView) convertView.findViewById(R.id.close);
			holder.image = (ImageView) convertView.findViewById(R.id.tab_page) ;
			convertView.setTag(holder);			
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// An index equal to the tab count gives no view: null is returned for that row.
		if(startIndex + position ==mList.size()){
			convertView=null;
		}else{
			if (mList.get(startIndex + position).isHome()) {
				holder.page.setText(default_tab_title);
			} else {
				holder.page.setText(mList.get(startIndex + position).getTitle());
			}
			
			if(dialog.isSelect(startIndex + position)){
				holder.image.setBackgroundResource(R.drawable.ic_item_check);
			}else{
				holder.image.setBackgroundColor(color);
			}
			
			holder.image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.switchTab(startIndex + position);
				}
			});
			
			Bitmap bitmap=mList.get(startIndex + position).getShot();
			Bitmap changeBitmap;
			// The first tab's shot is checked too because getHeight reads its height. The crop
			// keeps the full width minus 10 and that height minus 10.
			if(bitmap == null || mList.get(0).getShot() == null){
				changeBitmap = null;
			} else {
				changeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()-10, getHeight()-10);
			}
			if (changeBitmap == null||changeBitmap.isRecycled()) {
				System.out.println("Out of memory");
					holder.image.setImageResource(R.drawable.temp);
			} else {
					holder.image.setImageBitmap(changeBitmap);
			}
			holder.close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(dialog.canRemoveTab()){
						dialog.removeTab(startIndex + position);
						// After a removal, the list is reloaded from the dialog and recompute
						// trims the page count so it no longer includes the removed tab.
						setList(dialog.getTabs());
						recompute() ;
					}else{
						dialog.goHome() ;
						dialog.dismiss() ;
					}
				}
			});
		}

		return convertView;
	}
	
	@Override
	public void reset() {
		// Caps a page at 30 rows, trimmed by the superclass size field: with startIndex 20 and
		// size 35, the count becomes 15.
		mAdapterCount = 30;
		if (startIndex + mAdapterCount > size) {
			mAdapterCount = size - startIndex;
		}
	}
	
	/**
	 * Recount
	 */
	public void recompute() {
		int totalCount;
		if (mList == null) {
			totalCount = 0;
		} else {
			totalCount = mList.size();
		}
		// Trims the page to the tabs that remain after startIndex: with startIndex 30, count 30
		// and 42 tabs, the count becomes 12.
		if (startIndex + mAdapterCount > totalCount) {
			mAdapterCount = totalCount - startIndex;
		}

		this.notifyDataSetChanged();

	}

	public void refresh(int total, int defaultNumsPage) {
		startIndex = total;
		mAdapterCount = defaultNumsPage;
		recompute();
	}
	
	private class ViewHolder extends RefreshAdapter<Tab>.Holder{
		private TextView page;
		private ImageView close, image;

		@Override
		protected void setId(int position) {
			image.setId(position);
		}
	}
	
	public void setList(List<Tab> list){
		mList = list;
	}
	
	public int getHeight(){
		int viewGroupHeight;
		int height;
		// Height for one screenshot slot: the first tab's shot height divided by the tab count,
		// but never by more than 3. For example, a 900 px shot gives 450 with 2 tabs and 300 with
		// 5 or more.
		Bitmap abitmap =mList.get(0).getShot();
		viewGroupHeight = abitmap.getHeight();
		int childCount=mList.size();
		
		if(childCount<3){
			height = viewGroupHeight/(childCount);
		}else{
			height = viewGroupHeight/3;
		}
		
		return height;
	}

}

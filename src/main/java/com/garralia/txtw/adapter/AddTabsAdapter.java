/*
 * Shows one page of tabs from the dialog's mTabs as full screenshots with titles, starting at
 * startIndex. reset caps the page at 30 rows, and recompute trims it to the tabs that remain.
 * Tapping the image switches to that tab and marks it checked at once. Tapping close removes the
 * tab through the dialog, or returns home and closes the dialog when no tab may be removed.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.MainAddTabsDialog;
import com.garralia.txtw.activity.Tab;

import java.util.List;

public class AddTabsAdapter extends RefreshAdapter<Tab> {
	private int startIndex;
	private int color;
	private String default_tab_title;
	MainAddTabsDialog dialog;

	public AddTabsAdapter(List<Tab> mList, Context context) {
		super(mList, context);
	}

	public AddTabsAdapter(int start, Context context,MainAddTabsDialog addTabDialog) {
		super(addTabDialog.mTabs, context);
		dialog = addTabDialog;
		startIndex = start;
		reset();
		color = pResources.getColor(android.R.color.transparent);
		default_tab_title = pResources.getString(R.string.label_tab_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the image click listener can mark this row's image as checked.
		final ViewHolder holder ;
		if (convertView == null) {
			convertView = pLayoutInflater.inflate(R.layout.addtabs_inner_onepage_item, null);
			holder = new ViewHolder();
			holder.page = (TextView) convertView.findViewById(R.id.page_addtab_tv) ;
			holder.close =  (ImageView) convertView.findViewById(R.id.close_addtab_tv);
			holder.image = (ImageView) convertView.findViewById(R.id.shot_addtab_iv) ;
			convertView.setTag(holder);			
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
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
		
		// The check background is set right away on tap, without waiting for the dialog to rebind
		// the rows.
		holder.image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.switchTab(startIndex + position);
				holder.image.setBackgroundResource(R.drawable.ic_item_check);
			}
		});

		Bitmap bitmap=mList.get(startIndex + position).getShot();
		// A missing or recycled screenshot falls back to the temp drawable, so a recycled bitmap
		// is never drawn.
		if (bitmap == null||bitmap.isRecycled()) {
			System.out.println("Out of memory");
				holder.image.setImageResource(R.drawable.temp);
		} else {
				holder.image.setImageBitmap(bitmap);
		}
		holder.close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same absolute index goes to removeTab and then to delete; this adapter does
				// not reload its list here.
				if(dialog.canRemoveTab()){
					dialog.removeTab(startIndex + position);
					dialog.delete(startIndex + position);
				}else{
					dialog.goHome() ;
					dialog.dismiss() ;
				}
			}
		});

		return convertView;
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
		if (startIndex + mAdapterCount > totalCount) {
			mAdapterCount = totalCount - startIndex;
		}

		this.notifyDataSetChanged();

	}

	
	@Override
	public void reset() {
		// Caps a page at 30 rows, trimmed by the superclass size field: with startIndex 10 and
		// size 25, the count becomes 15.
		mAdapterCount = 30;
		if (startIndex + mAdapterCount > size) {
			mAdapterCount = size - startIndex;
		}
	}
	
	/**
	 * Moves the page to start at total with defaultNumsPage rows, then recompute trims the count
	 * to the tabs that exist and redraws.
	 */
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

}

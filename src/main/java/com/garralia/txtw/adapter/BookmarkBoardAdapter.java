/*
 * Supplies one row per bookmark entity to a list view, reusing rows through a view holder stored
 * as the row's tag. Every row shows the title and URL. Folders get a folder icon and a "next"
 * arrow and hide the URL, while links load a favicon through BaseController with a website
 * drawable as fallback. In edit mode the icon is swapped for a checkbox that mirrors the entity's
 * check flag, and each checkbox change is forwarded with its row position to the listener set from
 * outside. remove, insert and openEditMode change the list or the flag and then ask the list to
 * redraw.
 */
package com.garralia.txtw.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.BaseController;
import com.garralia.txtw.entity.BookmarkEntity;

import java.util.List;

/**
 * Rows are inflated with a null parent, which this lint warning would otherwise flag.
 */
@SuppressLint("InflateParams")
public class BookmarkBoardAdapter extends BaseAdapter {
	
	/**
	 * Holds the caller's list reference, so remove and insert change the caller's list too.
	 */
	private List<BookmarkEntity> list;
	private LayoutInflater li;
	private boolean isEditMode;
	/**
	 * Reassigned on every getView call, so it is only meaningful while a single row is being
	 * bound.
	 */
	private ViewHolder holder;
	private Context context;
	private BaseController baseController;
	private CheckBoxChangeListener cbListener;

	public BookmarkBoardAdapter(final Context context, List<BookmarkEntity> lis, boolean isEditMode) {
		this.li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list = lis;
		this.isEditMode = isEditMode;
		// One controller per adapter, used only for loading favicons.
		baseController = new BaseController(context);
	}
	
	public int getCount() {
		// A null list reads as empty instead of failing.
		return list == null ? 0 : list.size();
	}

	public BookmarkEntity getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so after an insert or remove the same entity gets a
		// different id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New rows look up their views once and cache them in the tag; recycled rows take the
		// cached holder back.
		if (convertView == null) {
			convertView = li.inflate(R.layout.bookmark_item, null);
			holder = new ViewHolder();
			holder.favIcon = (ImageView) convertView.findViewById(R.id.bookmark_favicon);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.bookmark_checkbox);
			holder.next = (ImageView) convertView.findViewById(R.id.bookmark_next);
			holder.title = (TextView) convertView.findViewById(R.id.bookmark_title);
			holder.url = (TextView) convertView.findViewById(R.id.bookmark_url);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		BookmarkEntity entity = list.get(position);
		
		holder.title.setText(entity.getTitle());
		holder.url.setText(entity.getUrl());
		if (this.isEditMode) {
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.favIcon.setVisibility(View.GONE);
			// The old listener is cleared before setChecked, so that setting the state here does
			// not fire a listener bound to the row's previous position.
			holder.checkbox.setOnCheckedChangeListener(null);
			holder.checkbox.setChecked(entity.isCheck());
		} else {
			holder.checkbox.setVisibility(View.GONE);
			holder.favIcon.setVisibility(View.VISIBLE);
		}
		
		// A folder has no favicon or URL to show, so the URL line is hidden and the arrow marks it
		// as something to open.
		if (entity.isFolder()) {
			holder.next.setVisibility(View.VISIBLE);
			holder.url.setVisibility(View.GONE);
			holder.favIcon.setImageResource(R.drawable.folder);
		} else {
			holder.next.setVisibility(View.GONE);
			holder.url.setVisibility(View.VISIBLE);
			String url = entity.getFavIconUrl();
			baseController.loadImage(context, holder.favIcon, url, R.drawable.website);
		}
		
		// A new listener is attached on each bind so that it captures this row's current position,
		// replacing the one from the item the row showed before.
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cbListener != null) {
					cbListener.onCheckedChanged(buttonView, isChecked, position);
				}
			}
		});
		
		return convertView;	
	}
	
	public static class ViewHolder {
		ImageView favIcon;
		CheckBox checkbox;
		TextView title;
		TextView url;
		ImageView next;
	}
	
	public interface CheckBoxChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);
	}
	
	public void setCheckBoxChangeListener(CheckBoxChangeListener listener) {
		cbListener = listener;
	}
	
	/**
	 * List.remove(Object) drops the first element equal to the entity and does nothing if none
	 * matches; the list is redrawn in both cases.
	 */
	public void remove(BookmarkEntity entity) {
		list.remove(entity);
		this.notifyDataSetChanged();
	}
	
	/**
	 * The position must be between 0 and the current size, or the list throws
	 * IndexOutOfBoundsException.
	 */
	public void insert(BookmarkEntity entity, int position) {
		list.add(position, entity);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Redraws all visible rows so each one switches between checkbox and icon.
	 */
	public void openEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		notifyDataSetChanged();
	}

}

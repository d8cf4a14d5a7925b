/*
 * Lets the user pick a colour skin from a grid and saves its name and three colours. onCreate
 * binds the grid, then asks SkinControl for the skins, passing this activity. getSkinsSuccess
 * receives them, prepends a built-in default entry, marks the entry whose name equals the stored
 * "skinname", and only then attaches SkinAdapter. Tapping a cell makes it the checked entry,
 * redraws the grid and commits the choice at once.
 */
package com.garralia.txtw.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.beans.SkinItem;
import com.garralia.txtw.control.SkinControl;
import com.garralia.txtw.utils.controller.Logger;

import java.util.ArrayList;
import java.util.List;

public class SkinPreference extends AbsCustomTitleActivity {
	
	private static final String TAG = "SkinPreference";
	
	private GridView skinGridView;
	private List<SkinItem> skinItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_gridview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		initParentProperty();
		
		titleText.setText(R.string.skinpreference_title);
		
		// setView must run before getSkins, because getSkinsSuccess uses skinGridView.
		setView();
		new SkinControl().getSkins(this);
	}
	
	private void setView() {
		skinGridView = (GridView) findViewById(R.id.skin_gridview);
	}
	
	private List<SkinItem> getSkins() {
		List<SkinItem> skinItems = new ArrayList<SkinItem>();
		
		
		
		return skinItems;
		
	}
	
	public void getSkinsSuccess(List<SkinItem> noDefaultSkinItems) {
		
		String defaultStr = getString(R.string.default_font_size);
		
		skinItems = new ArrayList<SkinItem>();
		// The default entry always sits at index 0. It is named by the same string used as the
		// fallback for "skinname", so when nothing is stored it is the one checked.
		skinItems.add(new SkinItem(0, 0xff6bbf5b, 0xff79ce6c, 0xff429037, defaultStr));
		
		for (int i = 0; i < noDefaultSkinItems.size(); i++) {
			skinItems.add(noDefaultSkinItems.get(i));
			Logger.i(TAG, noDefaultSkinItems.get(i).getStandardColor() + "");
		}
		
		String skinName = sp.getString("skinname", defaultStr);
		// Every entry with a matching name gets checked, so duplicate names would show more than
		// one tick.
		for (int i = 0; i < skinItems.size(); i++) {
			if (skinItems.get(i).getSkinName().equals(skinName)) {
				skinItems.get(i).setChecked(true);
			}
		}
		
		
		skinGridView.setAdapter(new SkinAdapter());
	}
	
	class SkinAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return skinItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(SkinPreference.this).inflate(R.layout.skin_gridview_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.skinitem_image);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.skinitem_text);
			
			image.setBackgroundColor(DrawUtils.getHexColor(skinItems.get(pos).getStandardColor()));
			checkBox.setText(skinItems.get(pos).getSkinName());
			checkBox.setChecked(skinItems.get(pos).isChecked());
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Clears all flags and then sets the tapped one, so at most one entry stays
					// checked. Tapping the already checked cell simply keeps it checked.
					if (!skinItems.get(pos).isChecked()) {
						for (int i = 0; i < skinItems.size(); i++) {
							skinItems.get(i).setChecked(false);
						}
						skinItems.get(pos).setChecked(true);
					} else {
						skinItems.get(pos).setChecked(true);
					}
					// Makes getView rebuild each cell from the updated flags.
					notifyDataSetChanged();
					// Written on each tap, including a tap on the already checked cell, rather
					// than waiting for onPause.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("skinname", skinItems.get(pos).getSkinName());
					editor.putInt("deepcolor", skinItems.get(pos).getDeepColor());
					editor.putInt("lightcolor", skinItems.get(pos).getLightColor());
					editor.putInt("standardcolor", skinItems.get(pos).getStandardColor());
					editor.commit();
				}
				
			});
			
			return view;
		}

	}
	
}

/*
 * Shows catalog rows, each with an icon and an inner GridView of that catalog's hyperlinks. Each
 * inflated row builds its own HyperlinkAdapter and keeps it in the ViewHolder. On every bind, that
 * inner adapter gets the catalog's hyperlinks and the outer position. The item click listener from
 * the constructor is set on every inner grid, so clicks arrive from the grids rather than from
 * this list.
 */
package com.garralia.txtw.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garralia.txtw.R;
import com.garralia.txtw.entity.HyperlinkCatalogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 超链大类
 */
public class HyperlinkCatalogAdapter extends BaseAdapter {

    private List<HyperlinkCatalogEntity> mHyperlinkCatalogs = new ArrayList<>();
    private AdapterView.OnItemClickListener mItemClick;

    public HyperlinkCatalogAdapter(AdapterView.OnItemClickListener itemClick) {
        super();
        mItemClick = itemClick;
    }

    /**
     * Always clears first, so null leaves an empty list, and the view is refreshed either way.
     */
    public void setData(List<HyperlinkCatalogEntity> data) {
        mHyperlinkCatalogs.clear();
        if (data != null) {
            mHyperlinkCatalogs.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHyperlinkCatalogs.size();
    }

    @Override
    public Object getItem(int position) {
        return mHyperlinkCatalogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_page_hyperlink_catalog, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.tag = (ImageView) convertView.findViewById(R.id.tag);
            // One inner adapter per inflated row; it is reused when the row is recycled for
            // another catalog.
            holder.adapter = new HyperlinkAdapter();
            GridView gridView = (GridView) convertView.findViewById(R.id.grid_view);
            gridView.setAdapter(holder.adapter);
            // With a null listener the inner grids get no item click listener from here.
            if (mItemClick != null) {
                gridView.setOnItemClickListener(mItemClick);
            }
            convertView.setTag(holder);
        }

        HyperlinkCatalogEntity item = (HyperlinkCatalogEntity) getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Rebinding the data and position on every call keeps a recycled row in step with its new
        // catalog.
        holder.adapter.setData(item.getHyperlinks());
        holder.adapter.setCatalogPosition(position);
        holder.tag.setImageResource(item.getIconResId());
        return convertView;
    }

    private class ViewHolder {
        ImageView tag;
        HyperlinkAdapter adapter;
    }
}

/*
 * Adapter that hands count, items, ids and row views to a ListAdapterFilter, built from a
 * list-view provider and a filter client. The adapter registers itself with the filter, so the
 * filter holds a reference back to it. setData passes new raw data to the filter, and every query
 * after that reads from the filter's current state.
 */
package com.garralia.txtw.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.garralia.txtw.interfaces.IAbsListViewProvider;
import com.garralia.txtw.interfaces.IListFilterClient;
import com.garralia.txtw.util.filter.ListAdapterFilter;

import java.util.List;

/**
 * Adapter whose contents are provided and filtered by a {@link ListAdapterFilter}.
 */
public class FilterableBaseAdapter<T> extends BaseAdapter implements Filterable {
    private ListAdapterFilter<T> mFilter;

    /**
     * Constructor
     */
    public FilterableBaseAdapter(@NonNull IAbsListViewProvider listViewProviver, IListFilterClient<T> listFilter) {
        mFilter = new ListAdapterFilter<T>(listViewProviver, listFilter);
        // Gives the filter its back reference right after creating it, before any data or query
        // arrives.
        mFilter.setAdapter(this);
    }

    public void setData(List<T> data) {
        mFilter.setRawData(data);
        // Invalidation, rather than a plain change notice, tells observers the previous data is no
        // longer valid.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return mFilter.getCount();
    }

    @Override
    public T getItem(int position) {
        return mFilter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mFilter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row creation and binding happen entirely inside the filter.
        return mFilter.getView(position, convertView, parent);
    }

    @Override
    public final Filter getFilter() {
        return mFilter;
    }
}

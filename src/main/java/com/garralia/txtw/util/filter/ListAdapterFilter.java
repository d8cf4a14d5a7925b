/*
 * Combines a ListFilter with adapter-style accessors: getCount and getItem read the filtered list,
 * while getView and getItemId are passed to the supplied view provider. When a filter pass
 * publishes results, the filtered list is refreshed first, and then the adapter given to
 * setAdapter, if any, is notified so its list redraws.
 */
package com.garralia.txtw.util.filter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garralia.txtw.interfaces.IAbsListViewAdapter;
import com.garralia.txtw.interfaces.IAbsListViewProvider;
import com.garralia.txtw.interfaces.IListFilterClient;

public class ListAdapterFilter<T> extends ListFilter<T> implements IAbsListViewAdapter{
    private BaseAdapter mAdapter;
    private IAbsListViewProvider mViewProvider;

    public ListAdapterFilter(@NonNull IAbsListViewProvider viewProvider , IListFilterClient<T> client){
        super(client);
        mViewProvider= viewProvider;
    }
    public void setAdapter(BaseAdapter adapter){
        mAdapter= adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mViewProvider.getView(position,convertView,parent);
    }

    @Override
    public long getItemId(int position) {
        return mViewProvider.getItemId(position);
    }

    @Override
    public T getItem(int position) {
        return getFiltedData().get(position);
    }

    @Override
    public int getCount() {
        return getFiltedData().size();
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        super.publishResults(constraint, results);
        // Without setAdapter the filtered data still updates, but no view is told to refresh.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

}

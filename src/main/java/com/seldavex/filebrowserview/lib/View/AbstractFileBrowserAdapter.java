/*
 * Wraps an AdapterData so a list can show one row per entry of its names list, leaving subclasses
 * to build the row views. setAdapterData swaps in a new data set and notifies the list. The names
 * and paths lists are read through the current AdapterData on each call, so they follow each swap.
 */
package com.seldavex.filebrowserview.lib.View;

import android.content.Context;
import android.widget.BaseAdapter;

import com.seldavex.filebrowserview.lib.FileBrowserEngine.AdapterData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the browser's list: one row per name, backed by the AdapterData of the directory
 * shown. Subclasses draw the rows.
 */
public abstract class AbstractFileBrowserAdapter extends BaseAdapter {

    protected Context mContext;
    protected FileBrowserView mFileBrowserView;
    protected AdapterData mAdapterData;

    public AbstractFileBrowserAdapter(Context context, FileBrowserView fileBrowserView, ArrayList<String> namesList) {
        mContext = context;
        mFileBrowserView = fileBrowserView;
        // Starts with the given names and two empty lists, so the adapter can be used before any
        // directory is loaded.
        mAdapterData = new AdapterData(namesList, new ArrayList<String>(), new ArrayList<String>());
    }

    public void setAdapterData(AdapterData adapterData) {
        mAdapterData = adapterData;
        // Without this notification the attached list keeps drawing rows from the previous data.
        notifyDataSetChanged();
    }

    public List<String> getNamesList() {
        return mAdapterData.getNamesList();
    }

    public List<String> getPathsList() {
        return mAdapterData.getPathsList();
    }

    @Override
    public int getCount() {
        // A null names list counts as zero rows instead of failing.
        return getNamesList() == null ? 0 : getNamesList().size();
    }

    @Override
    public Object getItem(int position) {
        return getNamesList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across data swaps.
        return position;
    }
}

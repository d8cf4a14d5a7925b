/*
 * Wraps an AdapterListener's items and can append one extra trailing item drawn by a virtual view.
 * It does so only while the listener offers a virtual view and holds fewer items than mCapacity.
 * Each position-based method checks "last position and hasVirtualItem()" to choose between the
 * virtual view and the listener. Clicks and long clicks are forwarded with a flag saying whether
 * the virtual item was hit. attach installs this object as adapter and as click and long-click
 * listener; detach drops the cached virtual view and clears the adapter.
 */
package com.garralia.txtw.adapter;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.garralia.txtw.interfaces.IAbsListViewAdapter;

/**
 * 同Android2.3和3.0增加虚拟添加按钮的BaseAdapter
 *
 */
public class VirtualAddItemBaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Example: with capacity 8, five listener items and hasVirtualView true, getCount is 6 and
     * position 5 is virtual; with eight items getCount is 8 and there is no virtual item. The
     * default of 0 never allows one.
     */
    private int mCapacity;
    private AdapterListener mListener;
    /**
     * Created lazily by getView and cached, so the virtual item keeps one view instance until
     * detach.
     */
    private View mVirtualView;

    public VirtualAddItemBaseAdapter(@NonNull AdapterListener listener) {
        this(listener, 0);
    }

    public VirtualAddItemBaseAdapter(@NonNull AdapterListener listener, int capacity) {
        mListener = listener;
        mCapacity = capacity;
    }

    public void attach(AbsListView absListView) {
        // AbsListView.setAdapter exists only from HONEYCOMB on, so older versions cast to ListView
        // or GridView; any other subclass gets no adapter there but still gets the listeners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            absListView.setAdapter(this);
        } else {
            if (absListView instanceof ListView) {
                ((ListView) absListView).setAdapter(this);
            } else if (absListView instanceof GridView) {
                ((GridView) absListView).setAdapter(this);
            }
        }
        absListView.setOnItemClickListener(this);
        absListView.setOnItemLongClickListener(this);
    }

    public void detach(AbsListView absListView) {
        if (null != mVirtualView) {
            // Clearing the cache makes the next getView for the virtual slot ask the listener for
            // a fresh view.
            mVirtualView = null;
        }
        absListView.setAdapter(null);
    }

    /** 是否在view里添加虚拟按钮：不足容量并且有虚拟按钮*/
    private boolean hasVirtualItem() {
        return mListener.hasVirtualView() && mListener.getCount() < mCapacity;
    }

    public interface AdapterListener extends IAbsListViewAdapter {
        boolean hasVirtualView();
        View getVirtualView(int position, ViewGroup container);
        void onItemClick(AdapterView<?> parent, View view, int position, long id, boolean virtual);
        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, boolean virtual);
    }

    @Override
    public int getCount() {
        int size = mListener.getCount();
        if (hasVirtualItem()) {
            size++;
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        // getCount already includes the virtual slot, so the last position is virtual only when
        // hasVirtualItem also holds; this returns null until getView has created the view.
        if (position == getCount() - 1 && hasVirtualItem()) {
            return mVirtualView;
        }

        return mListener.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        if (position == getCount() - 1 && hasVirtualItem()) {
            // The virtual item always reports id 0.
            return 0;
        }

        return mListener.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == getCount() - 1 && hasVirtualItem()) {
            // The convertView is ignored for the virtual slot; the cached view is returned
            // instead.
            if (null == mVirtualView) {
                mVirtualView = mListener.getVirtualView(position, parent);
            }
            view = mVirtualView;
        } else {
            view = mListener.getView(position, convertView, parent);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The virtual flag is worked out from the counts at click time, using the same test as
        // getView.
        mListener.onItemClick(parent, view, position, id, position == getCount() - 1 && hasVirtualItem());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return mListener.onItemLongClick(parent, view, position, id, position == getCount() - 1 && hasVirtualItem());
    }
}

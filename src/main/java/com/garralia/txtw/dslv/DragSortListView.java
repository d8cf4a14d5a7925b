/*
 * Tracks one drag by the adapter item it started from: startDrag checks that index and records it,
 * and stopDrag clears it and reports the from and to indexes to the DropListener. The view moves
 * no rows itself, so the listener must reorder its data and refresh. The controller field and the
 * RemoveListener are only stored or declared here.
 */
package com.garralia.txtw.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging; a DragSortController set as its touch
 * listener starts and ends the drag, and the drop is reported to the DropListener.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener mDropListener;
    private DragSortController mFloatViewManager;
    private boolean mDragEnabled = true;
    /**
     * INVALID_POSITION means no drag is in progress; isDragging reads only this field.
     */
    private int mDragFrom = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setFloatViewManager(DragSortController manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled) {
            // Turning drag off ends a drag in progress silently, with no drop reported.
            mDragFrom = INVALID_POSITION;
        }
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public boolean isDragging() {
        return mDragFrom != INVALID_POSITION;
    }

    /** position counts the header views, as pointToPosition does. */
    boolean startDrag(int position) {
        int item = position - getHeaderViewsCount();
        // Header rows are subtracted and footers excluded, so only adapter items can be dragged;
        // with 2 headers, list position 2 is item 0.
        if (!mDragEnabled || item < 0 || item >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return false;
        }
        mDragFrom = item;
        return true;
    }

    void stopDrag(int position) {
        int from = mDragFrom;
        // Cleared before the listener runs, so isDragging is already false inside drop.
        mDragFrom = INVALID_POSITION;
        int last = getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
        // Clamped to the item range: with 5 items and 1 header, position 9 becomes 4 and position
        // 0, the header, becomes 0; an invalid position drops back on the start, a drop with from
        // equal to to.
        int to = position == INVALID_POSITION ? from : Math.max(0, Math.min(last, position - getHeaderViewsCount()));
        if (from != INVALID_POSITION && mDropListener != null) {
            mDropListener.drop(from, to);
        }
    }
}

/*
 * Turns a DragSortListView's touch stream into drag calls: a down on a handle records the touched
 * position, a move starts the drag if the down did not, and up or cancel stops it with a drop
 * target. State lives in two positions, the row first touched and the last row the finger passed
 * over, and both are reset when a gesture ends. The remove settings are stored but not read in
 * this class.
 */
package com.garralia.txtw.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Touch listener of a DragSortListView: a drag starts when a row is touched on its drag handle
 * (or anywhere in the row when no handle id is set) and the row drops where the finger is lifted.
 */
public class DragSortController implements View.OnTouchListener {

    /**
     * Drag start modes: with ON_DOWN the drag begins on touch down, with ON_DRAG it waits for the
     * first move.
     */
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;

    private final DragSortListView mDslv;
    private int mDragHandleId;
    private boolean mRemoveEnabled;
    private boolean mSortEnabled = true;
    private int mDragInitMode = ON_DOWN;
    private int mRemoveMode;
    private int mDownPosition = AdapterView.INVALID_POSITION;
    private int mLastPosition = AdapterView.INVALID_POSITION;

    public DragSortController(DragSortListView dslv) {
        mDslv = dslv;
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false while dragging is off or sorting is disabled leaves the touch to the
        // list's normal scrolling and clicks.
        if (!mDslv.isDragEnabled() || !mSortEnabled) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded in ON_DRAG mode as well, so a following move can start the drag from
                // this row.
                mDownPosition = onHandle(x, y);
                if (mDownPosition != AdapterView.INVALID_POSITION && mDragInitMode == ON_DOWN) {
                    // Returning startDrag's answer consumes the down only when the drag actually
                    // began.
                    return mDslv.startDrag(mDownPosition);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // In ON_DRAG mode this starts the drag on the first move; in ON_DOWN mode a start
                // refused at the down is retried on each move.
                if (!mDslv.isDragging() && mDownPosition != AdapterView.INVALID_POSITION) {
                    mDslv.startDrag(mDownPosition);
                }
                // Points off every row are ignored, so mLastPosition keeps the last row actually
                // crossed, to be used if the finger is lifted outside the rows.
                int p = mDslv.pointToPosition(x, y);
                if (p != AdapterView.INVALID_POSITION) {
                    mLastPosition = p;
                }
                return mDslv.isDragging();
            case MotionEvent.ACTION_UP:
                if (mDslv.isDragging()) {
                    int to = mDslv.pointToPosition(x, y);
                    // A lift off the rows drops on the last row crossed: after passing over row 5,
                    // a lift below the final row drops at 5.
                    mDslv.stopDrag(to != AdapterView.INVALID_POSITION ? to : mLastPosition);
                    mDownPosition = mLastPosition = AdapterView.INVALID_POSITION;
                    return true;
                }
                mDownPosition = AdapterView.INVALID_POSITION;
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (mDslv.isDragging()) {
                    // Cancel passes INVALID_POSITION, which the list turns into a drop back on the
                    // starting row.
                    mDslv.stopDrag(AdapterView.INVALID_POSITION);
                }
                mDownPosition = mLastPosition = AdapterView.INVALID_POSITION;
                return false;
        }
        return false;
    }

    /** The list position touched when the touch lies on that row's drag handle, else INVALID_POSITION. */
    private int onHandle(int x, int y) {
        int position = mDslv.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
        // With no handle id the whole row is the handle; a row that is not currently laid out
        // yields null and the touch is refused.
        View handle = mDragHandleId == 0 || row == null ? row : row.findViewById(mDragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return AdapterView.INVALID_POSITION;
        }
        Rect r = new Rect();
        handle.getDrawingRect(r);
        // The handle's rect starts in its own coordinates and is moved into the list's, where the
        // touch point lies, before the two are compared.
        mDslv.offsetDescendantRectToMyCoords(handle, r);
        return r.contains(x, y) ? position : AdapterView.INVALID_POSITION;
    }
}

package com.garralia.txtw.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.garralia.txtw.R;
import com.garralia.txtw.dslv.DragSortController;
import com.garralia.txtw.dslv.DragSortListView;

/**
 * The older bookmark editor's reorder list: this version's drag-sort list, whose rows are dragged
 * by their sort handle, reporting the drop to a DropViewListener.
 */
public class DragListView extends DragSortListView {

    public interface DropViewListener extends DropListener {
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DragSortController controller = new DragSortController(this);
        controller.setDragHandleId(R.id.BookmarkRow_sort);
        setFloatViewManager(controller);
        setOnTouchListener(controller);
    }

    public void setDropViewListener(DropViewListener listener) {
        setDropListener(listener);
    }
}

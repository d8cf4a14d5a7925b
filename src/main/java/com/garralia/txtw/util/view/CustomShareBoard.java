/*
 * Shows a full-width popup with a grid of share targets whose icons and names come from a
 * ShareController. The constructor inflates the layout, then configures the popup and fills the
 * grid, then attaches listeners. Tapping a grid cell passes its position to the controller and
 * closes the popup. A press above the content area also closes it.
 */
package com.garralia.txtw.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.garralia.txtw.R;
import com.garralia.txtw.control.ShareController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomShareBoard extends PopupWindow {
    private View rootView;
    private GridView gridView;
    private Context context;
    private ShareController control;

    public CustomShareBoard(Context context, ShareController controller) {
        super(context);
        this.context = context;
        this.control = controller;
        // Order matters: setValue needs gridView from setView, and setListener needs rootView.
        setView(context);
        setValue();
        setListener();
    }

    @SuppressLint("InflateParams")
    private void setView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.custom_share_board, null);
        gridView = (GridView) rootView.findViewById(R.id.share_platform_grid);
        this.setContentView(rootView);
    }

    private void setListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {
                if (control == null)
                    return;
                // The grid position is used as the platform index, which matches the order in
                // which getData built the rows.
                control.performShare(context, index);
                dismiss();
            }
        });
        setOnOutSideTouchListener();
    }

    private void setValue() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());// 没有这句点返回键不会消失
        List<HashMap<String, Object>> data = getData();
        // The two map keys are bound, in order, to the icon and name views of each grid item.
        SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.custom_share_board_item, new String[]{
                "platform_icon", "platform_name"}, new int[]{R.id.platform_icon, R.id.platform_name});

        gridView.setAdapter(adapter);
    }

    /**
     * Builds one map per drawable, pairing the i-th drawable with the i-th name, so the names list
     * needs at least as many entries as the drawables list. A null controller throws here, so the
     * popup cannot be built without one.
     */
    private List<HashMap<String, Object>> getData() {
        if (control == null) {
            throw new IllegalArgumentException("Error Share Controller");
        }
        List<?> drawables = control.getPlatformsDrawables(context);
        List<?> names = control.getPlatformsNames(context);
        List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < drawables.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("platform_icon", drawables.get(i));
            map.put("platform_name", names.get(i));
            mapList.add(map);
        }
        return mapList;
    }

    public void setOnOutSideTouchListener() {
        rootView.findViewById(R.id.custom_share_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A down press whose y is above the content's top edge dismisses; e.g. y 200
                    // against a content top of 600 closes the popup, while y 700 does not.
                    if (event.getY() < getContentLocationY()) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches this layout, including presses
                // inside the content that do not dismiss.
                return true;
            }
        });
    }

    private float getContentLocationY() {
        View mContentView = rootView.findViewById(R.id.custom_share_content_layout);
        int coordinates[] = new int[2];
        mContentView.getLocationInWindow(coordinates);
        // Index 1 of the getLocationInWindow output is the view's top edge in window coordinates.
        return coordinates[1];
    }
}

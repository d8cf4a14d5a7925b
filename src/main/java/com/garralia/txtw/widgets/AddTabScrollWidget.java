/*
 * A paged scroller for the add-tabs dialog in which each page is an inflated grid of up to
 * fitCount tabs, backed by its own AddTabsAdapter. Each adapter starts at page times fitCount.
 * loadAllPage builds every page from the dialog's tab list, while getPage and refreshPage map
 * between item positions and pages.
 */
package com.garralia.txtw.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.MainAddTabsDialog;
import com.garralia.txtw.adapter.AddTabsAdapter;

public class AddTabScrollWidget extends PageScrollLayout {

    protected LayoutInflater inflater;
    protected MainAddTabsDialog mDialog;
    private Context mContext ;
    public AddTabScrollWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context ;
        fitCount = 3 ;
    }

    public void loadAllPage(MainAddTabsDialog dialog){
        if(inflater == null){
            this.inflater = LayoutInflater.from(mContext);
        }
        mDialog = dialog ;
        int size = 0 ;
        if(dialog.mTabs == null ){
            size = 0 ;
        }else{
            size = dialog.mTabs.size();
        }
        // Ceiling division: 7 tabs give 7/3 = 2 with remainder 1, so 3 pages; a null or empty list
        // gives no pages.
        int remainder = size % 3;
        int result = size / 3;
        if(remainder!= 0 ){
            result++ ;
        }
        for( int index  = 0; index < result; index++ ) {
            loadPage(index);
        }
    }


    @Override
    protected int getPage(int screen) {
        int count = getChildCount();
        int result = 1;
        for(int i=0; i<count; i++){
            // Finds the child whose block of fitCount items covers the position: with fitCount 3,
            // position 7 falls in 6..8 and yields page 2, and a position past all children leaves
            // the result at 1.
            if(screen >= i*fitCount && screen <(i+1)*fitCount){
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    protected void refreshPage(int page) {
        View view = getChildAt(page);
        GridView temp = (GridView)view.findViewById(R.id.gridview);
        AddTabsAdapter adapter = (AddTabsAdapter) temp.getAdapter();
        // With fitCount 3, page 2 refreshes three items starting at position 6.
        adapter.refresh(page*fitCount,fitCount);
    }

    @Override
    protected void loadPage(int page) {
        // Inflated with a null parent, so addView attaches the page with default layout params.
        View tempView = inflater.inflate(R.layout.addtabs_inner_onepage, null);
        GridView gridView = (GridView)tempView.findViewById(R.id.gridview);
        AddTabsAdapter adapter = new AddTabsAdapter(page*fitCount, mContext ,mDialog);
        gridView.setAdapter(adapter);
        addView(tempView);
    }
    
    public void handlePageController(){
        // Hides the page indicator when there is a single page, so it only makes sense after
        // loadAllPage has added the pages.
        if(getChildCount() == 1){
            hidePageController();
        }
    }
}

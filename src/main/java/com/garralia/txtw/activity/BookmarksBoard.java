/*
 * Shows the bookmark list of the current folder and hands editing over to BookmarksBoardEditor.
 * Each resume passes a fresh getList(folderId) result to the adapter's onPrevious. Tapping the
 * manage row starts the editor for a result, and folder extras are added only when inside a
 * folder. An OK result from the editor sets rootChange and then calls reFillData. Each back press
 * calls setFolderFlagReduce, then climbs one folder level while canGoback allows.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garralia.txtw.R;
import com.garralia.txtw.bookmarks.beans.BookmarkBean;

import java.util.List;

public class BookmarksBoard extends AbsBookmarksBoard {
    /**
     * Request codes for startActivityForResult. onActivityResult tells results apart by these
     * values, so 0, 1 and 2 must stay distinct.
     */
    private static final int ACTIVITY_ADD_BOOKMARK         = 0;
    private static final int ACTIVITY_EDIT_BOOKMARK        = 1;

    private static final int REQUEST_CODE_EDIT  = 2;
    private static final int MENU_ADD_BOOKMARK  = 1;  // 添加标签
    private static final int MENU_SORT_MODE     = 2;  // 排序模式
    private static final int MENU_OPEN_IN_TAB   = 11; // 直接打开到新tab窗口中
    private static final int MENU_COPY_URL      = 12; // 拷贝地址
    private static final int MENU_SHARE         = 13; // 分享
    private static final int MENU_EDIT_BOOKMARK = 14; // 编辑
    private static final int MENU_DELETE_BOOKMARK = 15; // 删除

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // -2 is also the editor's default for the "folder" extra, so both screens agree on what
        // the top level is.
        folderId = -2l;
        setContentView(R.layout.bookmarks_board);
        setTitle(R.string.BookmarksListActivity_Title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<BookmarkBean> list = getList(folderId);
        mCursorAdapter.onPrevious(list);

    }

    @Override
    protected void init() {
        LinearLayout manage = (LinearLayout) findViewById(R.id.lly_bookmark_manage);
        manage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.lly_bookmark_manage:
                    	Intent intent=new Intent(BookmarksBoard.this,BookmarksBoardEditor.class);
                    	// At the top level no extras are sent, and the editor falls back to
                    	// isFolder false, folder -2 and folder_flag 0.
                    	if(isFolder()){
                    		intent.putExtra("isFolder", isFolder());
                    		intent.putExtra("folder", getFolder());
                    		intent.putExtra("folder_flag", getFolderFlag());
                    	}
                    	startActivityForResult(intent, REQUEST_CODE_EDIT);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_EDIT_BOOKMARK:
                if (resultCode == RESULT_OK) {                    	
                	fillData();
                }
                break;
            case ACTIVITY_ADD_BOOKMARK:
                if (resultCode == RESULT_OK) {
                	fillData();
                }
                break;
            case REQUEST_CODE_EDIT:
            	if(resultCode == RESULT_OK){
            		// Only the editor's OK result takes this path; the add and edit request codes
            		// call fillData instead.
            		rootChange = true;
            		reFillData();
            	}
            	break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
        	setFolderFlagReduce();
            // When canGoback is true, the press is consumed and the activity stays. Otherwise the
            // key reaches super for the default back handling.
            if (canGoback()) {
                gobackWithChange();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

 
}

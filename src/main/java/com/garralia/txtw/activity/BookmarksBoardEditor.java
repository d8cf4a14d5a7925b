/*
 * Edit mode for one folder's bookmarks. It reads the folder context from intent extras and offers
 * new bookmark, new folder, move and delete, each through a dialog that calls back into this
 * class. Every such action marks the static hasChange flag. When the user leaves through Done or
 * back after a change, resetDataBase first rewrites the rows in the adapter's current order if
 * positionHasPosition is set, and RESULT_OK is then set so the caller refills its list. The static
 * flags are shared across instances, and the header color follows the "standardcolor" preference.
 */
package com.garralia.txtw.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.bookmarks.beans.BookmarkBean;
import com.garralia.txtw.providers.ContentUriWrapper;
import com.melsarel.base.utils.BitmapUtils;
import com.melsarel.base.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarksBoardEditor extends AbsBookmarksBoard implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Label colors for the move and delete buttons. They are read once in onCreate and applied by
     * the enable and disable methods.
     */
    private int enableColor;
    private int disableColor;
    private TextView mNewBookmarks;
    private TextView mNewFolder;
    private TextView mMoveTo;
    private TextView mDelete;
    private ImageView mDoneBtn;
    private boolean isFolder;//是否是文件夹，false，不是文件夹
    /**
     * Nesting level of the folder being edited, taken from the "folder_flag" extra (0 when
     * absent). It is passed on to the new-folder dialog.
     */
    private int folderFlag;
  
    private RelativeLayout rl_bookmarks_editor_top;
    /**
     * Static flags shared by every instance and visible to other classes. hasChange is set by each
     * edit action. When both it and positionHasPosition are true on Done or back, resetDataBase
     * runs and both flags are cleared.
     */
    public static boolean positionHasPosition=false;
    public static boolean hasChange=false;
    public static boolean needChangePosition=false;

    @Override
    protected void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);
        
        // needChangePosition is true while the editor is shown and is set again in onResume. It is
        // cleared only when leaving through Done or back.
        needChangePosition=true;
        isEdit = true;
        isFolder = getIntent().getBooleanExtra("isFolder", false);
        folderId=getIntent().getLongExtra("folder", -2l);
        folderFlag=getIntent().getIntExtra("folder_flag", 0);
        Resources resources = getResources();
        enableColor = resources.getColor(R.color.bottom_number);
        disableColor = resources.getColor(R.color.text_gray);
        setContentView(R.layout.bookmarks_board_editor);
        
    }
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	needChangePosition=true;
    }

    /**
     * Only ever sets the flag; it is cleared when the editor exits through Done or back.
     */
    public void setChange(){
    	if(!hasChange){
          	 hasChange=true;
             
        }
    }
    
    public void createBookmark(String title, String url) {
    	
        setBookmark(title, url, false, folderId);
        setChange();
    }
    
    @Override
    public void editBookmark(String title, String url){
    	super.editBookmark(title, url);
    	setChange();
    	
    }
    
    public void createBookFolder(String title,int folderFlag){
    	// The new folder is one level deeper than its parent: a folder created at flag 0 is stored
    	// with flag 1.
    	setBookmarkFolder(title, null, true, folderId, folderFlag+1);
    	setChange();
    }
    
    public void moveBook(long toFather){
    	moveBook(toFather, getContentResolver());
    	setChange();
    }
    
    public void delete(){
    	deleteSelected();
    	hasChange=true;
    }
    
    public boolean hasFolder(){
    	return hasFolderSelected();
    }
    
    @Override
    protected void init() {
        mDoneBtn = (ImageView) findViewById(R.id.btn_done);
        
        mNewBookmarks = (TextView) findViewById(R.id.bookmark_newbm);
        mNewFolder = (TextView) findViewById(R.id.bookmark_newfolder);
        mNewFolder.setOnClickListener(this);
        mMoveTo = (TextView) findViewById(R.id.bookmark_moveto);
        mDelete = (TextView) findViewById(R.id.bookmark_delete);
        mDoneBtn.setOnClickListener(this);
        mNewBookmarks.setOnClickListener(this);
        mMoveTo.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        rl_bookmarks_editor_top=(RelativeLayout)findViewById(R.id.rl_bookmarks_editor_top);
        // The header color comes from the "standardcolor" preference, with the fixed default used
        // when the key is absent. onSharedPreferenceChanged repeats this when that key changes.
        int standarColor = SharedPreferenceUtil.getInt(BookmarksBoardEditor.this, "standardcolor", -9715877);//标准色
        rl_bookmarks_editor_top.setBackgroundColor(DrawUtils.getHexColor(standarColor));
       
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bookmark_newbm: {
                BookmarksAddDialog hmDialog = new BookmarksAddDialog(this, true);
                hmDialog.show();
            }
                break;
            case R.id.bookmark_newfolder: {
                // The dialog gets the adapter's current list so it can reject a name already shown
                // in this folder.
                BookmarksCreateFolderDialog folderDialog = new BookmarksCreateFolderDialog(this, true,folderFlag,mCursorAdapter.getData());
                folderDialog.show();
            }
                break;
            case R.id.bookmark_moveto: {
                BookmarksMove2FolderDialog m2fDialog = new BookmarksMove2FolderDialog(this, true);
                m2fDialog.show();
            }
                break;
            case R.id.bookmark_delete: {
                BookmarksDeleteDialog deleteMarkDilog = new BookmarksDeleteDialog(this,hasFolder(),true);
                deleteMarkDilog.show();
            }
                break;
            case R.id.btn_done:
                // With no change, Done finishes without setResult, so the caller receives the
                // default canceled result and skips its refill.
                if(hasChange){
                	if(positionHasPosition){
        				resetDataBase();
        				positionHasPosition=false;
   		    			}
	                hasChange=false;
	                setResult(RESULT_OK);
                }
                needChangePosition=false;
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * 将排好序的书签重新写入数据库
     */
    private void resetDataBase(){
    	// The list's own rows are rewritten in id order: item i goes to the i-th smallest of their
    	// ids. Children of each item are re-parented to that row and keep their own rows. For
    	// example, items with ids 12, 5 and 9 where item 1 has two children: the items go to rows
    	// 5, 9 and 12, and the children get parent 9.
    	List<BookmarkBean> entitys=mCursorAdapter.getData();
    	List<Long> rowIds = new ArrayList<Long>();
    	for (BookmarkBean bean : entitys) {
    		rowIds.add((long) bean.getId());
    	}
    	// Sorted ascending, so the first item in display order is written to the smallest id.
    	Collections.sort(rowIds);
    	List<BookmarkBean> mEntitys=new ArrayList<BookmarkBean>();
    	for(int i=0;i<entitys.size();i++){
	    	// The item's id from the adapter is used as a folder id to fetch its children; an item
	    	// with no children adds nothing.
	    	long folderId=mCursorAdapter.getId(i);
	    	List<BookmarkBean> list = getList(folderId);
	    	if(list!=null&&list.size()>0){
	    		for(int j=0;j<list.size();j++){
	    			// Children point to the row their parent is about to be written into, not to
	    			// the parent's old id.
	    			list.get(j).setFather(rowIds.get(i));
	    		}
	    		mEntitys.addAll(list);
	    	}
    	}
    	// Children are appended after the items, so in the write loop every index at or past
    	// rowIds.size() is a child.
    	entitys.addAll(mEntitys);
    	for(int i=0;i<entitys.size();i++){//将移动后的书签列表写入数据库中，保证书签列表数据的一致性
    		ContentValues cv = new ContentValues();
    		cv.put("title", entitys.get(i).getTitle());
    		cv.put("url", entitys.get(i).getUrl());
    		cv.put("folder_flag", entitys.get(i).getFolderFlag());
    		cv.put("parent",entitys.get(i).getFather());
    		// The favicon is a column of the row here, so it moves with its bookmark.
    		BitmapDrawable favicon = entitys.get(i).getFavIcon();
    		cv.put("favicon", favicon == null ? null : BitmapUtils.translateBitmap2byte(favicon.getBitmap()));
    		if(entitys.get(i).isFolder())
    			cv.put("folder",1);
    		else
    			cv.put("folder",0);
    		// Items take the sorted ids by position, while children keep their own id and only
    		// their parent column changes.
    		ContentUriWrapper.updateBookmarksByBean(getContentResolver() , cv , i < rowIds.size() ? rowIds.get(i) : entitys.get(i).getId());
    	}
    }

    @Override
    public void disableMove() {
        // Color and enabled state change together so the label's look matches whether it can be
        // tapped. BookmarksDeleteDialog calls the disable pair after a delete.
        mMoveTo.setTextColor(disableColor);
        mMoveTo.setEnabled(false);
    }

    @Override
    public void enableMove() {
        mMoveTo.setTextColor(enableColor);
        mMoveTo.setEnabled(true);
    }

    @Override
    public void enableDelete() {
        mDelete.setTextColor(enableColor);
        mDelete.setEnabled(true);
    }

    @Override
    public void disableDelete() {
        mDelete.setTextColor(disableColor);
        mDelete.setEnabled(false);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      
       if((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN){
      	 // Same exit steps as Done, but the key then goes to super for the default back handling
      	 // instead of an explicit finish.
      	 if(hasChange){
      		if(positionHasPosition){
      			resetDataBase();
      			positionHasPosition=false;
	    		}
  	        hasChange=false;
  			setResult(RESULT_OK); 
        }
      	 needChangePosition=false;
       }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("standardcolor")) {
			int standarColor = SharedPreferenceUtil.getInt(BookmarksBoardEditor.this, "standardcolor", -9715877);//标准色
	        rl_bookmarks_editor_top.setBackgroundColor(DrawUtils.getHexColor(standarColor));
        }
		
	}
   

}

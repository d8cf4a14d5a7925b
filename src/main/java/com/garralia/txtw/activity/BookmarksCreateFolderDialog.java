/*
 * Dialog for naming a folder, either to create one or to rename one. doSureAction rejects an empty
 * name, then any name already shown in the list it was given, and only then branches on mode. set
 * switches the dialog into rename mode. It must run after createContentView, since it writes to
 * mName and mSureBtn.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garralia.txtw.R;
import com.garralia.txtw.bookmarks.beans.BookmarkBean;
import com.garralia.txtw.utils.UrlUtils;

import java.util.List;

public class BookmarksCreateFolderDialog extends AbsAddmarkDialog {
    private EditText mName;
    
    /**
     * Filled only by set: the visible title and the special suffix split from the stored name.
     */
    private String oldName,suffix;
    
    private int mFloderFlag=0;
    
    private List<BookmarkBean> mEntitys;
    
    public BookmarksCreateFolderDialog(Context context, boolean isEdit,int floderFlag,List<BookmarkBean> entitys) {
        super(context, isEdit);
        mFloderFlag=floderFlag;
        mEntitys =entitys;
    }

    @Override
    public void findViews() {
      
        
    }

    @Override
    public void setViews() {
      
        
        
    }

    @Override
    protected void doSureAction() {
        String name = mName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            toast(getString(R.string.bookmark_folder_isnull));
        } else if(bookMarkHasExit(name)){
        	toast(getString(R.string.bookmark_folder_has_exit));
        } else if (!isEditState) {
            mInstance.createBookFolder(name,mFloderFlag);
            dismiss();
        } else {
        	if(!oldName.equals(name)){
	            // The saved suffix is re-attached so only the visible part changes; a folder has
	            // no url, hence null.
	            mInstance.editBookmark(name+suffix, null);
	            toast(getString(R.string.bookmark_edit_success));
	            dismiss();
        	}else{
        		toast(getString(R.string.bookmark_edit_fail));
        	}
        }
    }
    
    /**
     * 判断打开标签文件夹名是否已经存在
     * @param name  文件夹名
     */
    private boolean bookMarkHasExit(String name){
    	if(mEntitys!=null&&mEntitys.size()>0){
    		for(BookmarkBean bean:mEntitys){
    			// Exact, case-sensitive match on display titles; a null or empty list never
    			// matches.
    			if(bean.getDisplayTitle().equals(name)){
    				return true;
    			}
    		}
    	}
    	return false;
    }

    @Override
    protected View createContentView(boolean isEdit) {
        View v = (View) pInflater.inflate(R.layout.bookmarks_createfolder_dialog, null);
        mName = (EditText) v.findViewById(R.id.name_input_addmark);
        return v;
    }
    
    public void set(String name){
    	suffix =UrlUtils.getTitleSuffix(name);//拼接后缀（特殊后缀信息）
    	oldName = UrlUtils.getDisplayTitle(name);//获取真实的书签标题
    	mName.setText(oldName);
    	mSureBtn.setText(R.string.btn_save);
    	isEditState=true;
    }

}

/*
 * Lets the user pick a target folder for the selected bookmarks. The folder list from the editor
 * is reordered in place into tree order, with each folder followed by its descendants. It is then
 * handed to the adapter along with the current folder. Confirming moves the selection only when
 * the adapter reports a different folder checked; otherwise it shows a toast and stays open.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.BookmarksMove2FolderAdapter;
import com.garralia.txtw.bookmarks.beans.FolderBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookmarksMove2FolderDialog extends AbsAddmarkDialog {
    private ListView mListView;
    private BookmarksMove2FolderAdapter adapter;

    public BookmarksMove2FolderDialog(Context context, boolean isEdit) {
        super(context, isEdit);
    }

    @Override
    public void findViews() {

    }

    @Override
    public void setViews() {

    }

    @Override
    protected void doSureAction() {
        if (adapter.hasSelectedChange()) {
            mInstance.moveBook(adapter.getCheckFolderId());
            dismiss();
        } else {
            toast(getString(R.string.bookmark_position_nochange));
        }
    }

    @Override
    protected View createContentView(boolean isEdit) {
        View v = (View) pInflater.inflate(R.layout.bookmarks_move2folder_dialog, null);
        mListView = (ListView) v.findViewById(R.id.lv_move_dialog);
        List<FolderBean> beans = mInstance.getFolders();
        sort(beans);
        adapter = new BookmarksMove2FolderAdapter(beans, pContext, mListView, mInstance.getFolder());
        mListView.setAdapter(adapter);
        return v;
    }
    private static void sort (List<FolderBean> beans){
    	HashMap<Integer,FolderBean> map = new HashMap<Integer,FolderBean>();
    	List<FolderBean> beansTree = new ArrayList<FolderBean>();
    	FolderBean beanItem;
    	for(FolderBean bean:beans){
    		// The parent is looked up before this folder is registered, so a parent is found only
    		// if it came earlier in the list; otherwise the folder becomes a root. For example,
    		// folder 3 with an unlisted parent, 7 under 3 and 9 under 7 give one chain 3, 7, 9. If
    		// 9 came before 7, it would become a root of its own.
    		beanItem = map.get((bean.getParent()));
    		map.put((int)(bean.getFolderId()), bean);
    		if(beanItem==null){
    			beansTree.add(bean);
    		}else{
    			beanItem.addChild(bean);
    		}
    	}
    	// Cleared and refilled in place, so the list object the caller passes on to the adapter
    	// carries the new order.
    	beans.clear();
    	getSortAll(beansTree, beans);
    }
    /**
     * Depth-first: a folder, then all of its descendants, then its next sibling.
     */
    private static void getSortAll(List<FolderBean> beans,List<FolderBean> beansResult ){    	
    	for(FolderBean bean:beans){
    		beansResult.add(bean);
    		List<FolderBean> beansAsChild = bean.getBeans();
    		if(beansAsChild !=null){
    			getSortAll(beansAsChild, beansResult);
    		}
    	}
    }

}

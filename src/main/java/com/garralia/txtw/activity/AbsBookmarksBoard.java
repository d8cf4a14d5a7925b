/*
 * Base activity for browsing a tree of bookmarks and folders stored behind ContentUriWrapper. The
 * current folder is held in folderId, and canGoback treats -2 as the level with no way back; the
 * static folderFlag follows the flag of the folder last entered. onContentChanged picks a plain or
 * a drag list from BookmarksBoardEditor.needChangePosition and wires item clicks. It then calls
 * the subclass's init before fillData builds the adapter from getList(folderId). Add, edit, move
 * and delete write through ContentUriWrapper and then patch mCursorAdapter in place, so they need
 * fillData to have run first.
 */
package com.garralia.txtw.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.umeng.UmengBaseActivity;
import com.garralia.txtw.adapter.BookmarksBoardAdapter;
import com.garralia.txtw.bookmarks.beans.BookmarkBean;
import com.garralia.txtw.bookmarks.beans.FolderBean;
import com.garralia.txtw.providers.ContentUriWrapper;
import com.garralia.txtw.utils.DragListView;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.utils.controller.Global;
import com.garralia.txtw.utils.controller.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签调用 Activity
 *
 */
public abstract class AbsBookmarksBoard extends UmengBaseActivity
		implements
			View.OnClickListener {
	protected ListView mListView;
	protected BookmarksBoardAdapter mCursorAdapter;
	/**
	 * Id of the folder whose children are listed; gobackWithChange falls back to -2 when the
	 * folder's own row can't be found.
	 */
	protected long folderId;
	protected boolean isEdit;
	/**
	 * Static, so it is shared by every instance of every subclass; it is set from the clicked
	 * folder and lowered on back presses outside edit mode.
	 */
	protected static int folderFlag;
	protected boolean rootChange;
	private TextView mCheckTv;
	private DragListView mDragListView;

	public long getFolder() {
		return folderId;
	}

	public int getFolderFlag() {
		return folderFlag;
	}

	/**
	 * Decrements by one but never goes below zero; a value already at or under zero is reset to 0.
	 */
	public void setFolderFlagReduce() {
		if (folderFlag > 0) {
			folderFlag--;
		} else {
			folderFlag = 0;
		}
	}
	private static final String TAG = "AbstractBookmarksListActivity";

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// 列表为空时的提示
		View emptyView = findViewById(R.id.BookmarksListActivity_EmptyTextView);
		mDragListView= (DragListView) findViewById(R.id.BookmarksListActivity_List);
		mDragListView.setDropViewListener(new SortDropViewListener());
		
		mListView = (ListView) findViewById(R.id.list_book_mark);
		// In reorder mode the drag list takes over mListView, so the empty view, click listener,
		// adapter and layout animation set below all go to the drag list.
		if(BookmarksBoardEditor.needChangePosition){
			mListView.setVisibility(View.GONE);
			mDragListView.setVisibility(View.VISIBLE);
			mListView=mDragListView;
		}else{
			mListView.setVisibility(View.VISIBLE);
			mDragListView.setVisibility(View.GONE);
		}
		mCheckTv = (TextView) findViewById(R.id.check_bookmarks_edit);
		if (mCheckTv != null) {
			mCheckTv.setOnClickListener(this);
		}
		mListView.setEmptyView(emptyView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// In edit mode a tap toggles the row's selection instead of navigating.
				if (mCursorAdapter.isEdit()) {
					mCursorAdapter.performClick(position);
				} else {
					// 如果点击的是文件夹则进入下一级
					if (mCursorAdapter.isFolder(position)) {
						// Entering a folder swaps the adapter's contents in place rather than
						// opening a new screen, and folderFlag takes the folder's own flag.
						folderId = mCursorAdapter.getId(position);
						folderFlag=mCursorAdapter.getFolderFlag(position);
						List<BookmarkBean> list = getList(folderId);
						mCursorAdapter.refresh(list);
					} else {
						Intent result = new Intent();
						result.putExtra("EXTRA_ID_NEW_TAB", false);
						String url = mCursorAdapter.getUrl(position);
						// A bookmark without a URL opens the GeneralHomePage preference instead,
						// with about:start when it is unset.
						if (url != null) {
							result.putExtra("EXTRA_ID_URL", url);
						} else {
							SharedPreferences sharedpre = PreferenceManager
									.getDefaultSharedPreferences(AbsBookmarksBoard.this);
							String homepageUrl = sharedpre.getString(
									"GeneralHomePage",
									"about:start");
							result.putExtra("EXTRA_ID_URL", homepageUrl);
						}
						// When this activity is embedded in a parent activity, the result is set
						// on the parent rather than on this one.
						Activity pAc = getParent();
						if (pAc != null) {
							pAc.setResult(Activity.RESULT_OK, result);
						} else {
							setResult(Activity.RESULT_OK, result);
						}
						finish();
					}
				}
			}
		});
		// 初始化数据
		init();
		// init runs before fillData, so any folderId or isEdit a subclass sets there is used when
		// the adapter is built.
		fillData();
	};
	/**
	 * 交换位置
	 * 
	 * @param src
	 *            源位置
	 * @param dst
	 *            目标位置
	 */
	private List<BookmarkBean> changeIndex(List<BookmarkBean> list, int src, int dst) {
		// Moves the item at src to dst in place and shifts the items between them by one. For
		// example, src 1 and dst 3 on [A,B,C,D] give [A,C,D,B]; src equal to dst leaves the list
		// unchanged.
		if(list==null||list.isEmpty()){
			return list;
		}
		if (src < dst) {
			BookmarkBean obj = list.get(src) ;
			for (int i = src; i < dst; i++) {
				list.set(i, list.get(i + 1));
			}
			list.set(dst, obj);
		}
		// Opposite direction: src 3 and dst 1 on [A,B,C,D] keep D, shift C and B up, and give
		// [A,D,B,C].
		if (src > dst) {
			BookmarkBean obj = list.get(src);
			for (int i = src; i > dst; i--) {
				list.set(i, list.get(i - 1));
			}
			list.set(dst, obj);
		}
		return list;
	}
	/**
	 * 重新显示选择项
	 */
	public void displayCheckedNums() {
		mCheckTv.setText(getCheckString());
	}
	/**
	 * 填充列表数据
	 */
	protected void fillData() {
		// Builds a fresh adapter each time; reFillData instead reuses the existing one.
		List<BookmarkBean> list = getList(folderId);
		mCursorAdapter = new BookmarksBoardAdapter(list, AbsBookmarksBoard.this, mListView,isEdit);
		mListView.setAdapter(mCursorAdapter);
		mListView.setOnScrollListener(mCursorAdapter.getOnScrollListener());
		setAnimation();
	}

	/**
	 * 刷新列表数据
	 */
	protected void reFillData() {
		// Needs the adapter made by fillData, so it must be called after it.
		List<BookmarkBean> list = getList(folderId);
		mCursorAdapter.refresh(list);
	}

	/**
	 * 根据id查询所有的子节点
	 */
	protected List<BookmarkBean> getList(long id) {
		// Reads the children of folder id in the order set by the BookmarksSortMode preference
		// (default 0). Folders get id, parent, title and flag; bookmarks also get a URL and a
		// favicon decoded at Global.getFaviconSize.
		Cursor mCursor = null;
		List<BookmarkBean> list = null;
		try {
			mCursor = ContentUriWrapper.getCursorFromBookmarks(getContentResolver(), 
					PreferenceManager.getDefaultSharedPreferences(this).getInt("BookmarksSortMode", 0), id);
			int count = mCursor.getCount();
			// The list is only created here, so an empty folder yields null rather than an empty
			// list; callers must handle null.
			if (count > 0) {
				list = new ArrayList<BookmarkBean>();
					// 移动到第一个位置
					mCursor.moveToFirst();

					int _id = mCursor.getColumnIndexOrThrow("_id");
					int titleindex = mCursor.getColumnIndexOrThrow("title");
					int url = mCursor.getColumnIndexOrThrow("url");
					int isFolder = mCursor.getColumnIndexOrThrow("folder");
					int parent = mCursor.getColumnIndexOrThrow("parent");
					int favIcon = mCursor.getColumnIndexOrThrow("favicon");
					int folder_flag=mCursor.getColumnIndexOrThrow("folder_flag");
					while (mCursor.isAfterLast() == false) {
						BookmarkBean item = new BookmarkBean();
						// The folder column counts as a folder only when it holds exactly 1; any
						// other value is read as a bookmark.
						boolean folder = (mCursor.getInt(isFolder) == 1) ? true: false;
						if (folder == true) {
							item.setId(mCursor.getInt(_id));
							item.setFolder(folder);
							item.setFather(mCursor.getInt(parent));
							item.setTitle(mCursor.getString(titleindex));
							item.setFolderFlag(mCursor.getInt(folder_flag));
							list.add(item);
						} else {
							item.setId(mCursor.getInt(_id));
							item.setTitle(mCursor.getString(titleindex));
							item.setUrl(mCursor.getString(url));
							item.setFavIcon(DrawUtils.getDraw(mCursor
									.getBlob(favIcon), Global
									.getFaviconSize(this)));
							item.setFather(mCursor.getInt(parent));
							item.setFolderFlag(mCursor.getInt(folder_flag));
							list.add(item);
						}
						mCursor.moveToNext();
					}
				
			}
		} catch (Exception e) {
			Logger.v(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 根据父id查询，得到排在第一个的id
	 */
	public int getStartId(long id){
		// Uses the same sort mode as getList and returns the _id of the first child, or 0 when the
		// folder is empty or the query fails.
		Cursor mCursor = null;
		try {
			mCursor = ContentUriWrapper.getCursorFromBookmarks(getContentResolver(), 
					PreferenceManager.getDefaultSharedPreferences(this).getInt("BookmarksSortMode", 0), id);
			int count = mCursor.getCount();
			int tmp = 0;
			if (count > 0) {
				// 移动到第一个位置
				mCursor.moveToFirst();
				int _id = mCursor.getColumnIndexOrThrow("_id");
				tmp = mCursor.getInt(_id);
			}
			return tmp;
		} catch (Exception e) {
			Logger.v(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3");
			return 0;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}
	/**
	 * 根据id查询书签实体
	 * @param id
	 * @return
	 */
	protected BookmarkBean getBookmarkBean(long id){
		BookmarkBean bb=ContentUriWrapper.findBookmarkById(getContentResolver(), id);
		return bb;
	}
	/**
	 * 设置动画
	 */
	protected void setAnimation() {
		// Each row fades in while sliding down from one row height above over 100 ms. A delay of
		// 0.5 starts each next row half a duration (50 ms) after the previous one.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		mListView.setLayoutAnimation(controller);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 修改书签或者文件夹
	 * 
	 * @param isFolder
	 *            是否是文件夹
	 * @param name
	 *            名字
	 * @param url
	 *            地址
	 */
	public void editBookmarkDialog(boolean isFolder, String name, String url,int folderFlag,List<BookmarkBean> mList) {
		// Bookmarks open BookmarksAddDialog prefilled with name and url; folders open
		// BookmarksCreateFolderDialog with the name, folderFlag and mList.
		if (!isFolder) {
			BookmarksAddDialog dialog = new BookmarksAddDialog(AbsBookmarksBoard.this, true);
			dialog.set(name, url);
			dialog.show();
		} else {
			BookmarksCreateFolderDialog dialog = new BookmarksCreateFolderDialog(AbsBookmarksBoard.this, true,folderFlag,mList);
			dialog.set(name);
			dialog.show();
		}
	}
	/**
	 * 得到当前选择的条目数目
	 * @return
	 */
	private String getCheckString() {
		return getString(R.string.bookmark_choosen_title, getCheckNums());
	}
	/**
	 * 是否能返回上一级
	 */
	protected boolean canGoback() {
		// Only -2 blocks going back; isFolder reuses this same test.
		return folderId == -2 ? false : true;
	}
	/**
	 * 当前是否在文件夹中
	 */
	protected boolean isFolder() {
		return canGoback();
	}

	/**
	 * 上一级
	 */
	protected void gobackWithChange() {
		// Moves up to the current folder's parent and shows it through onPrevious; a folder whose
		// row is missing sends the view to -2.
		BookmarkBean bb =getBookmarkBean(folderId);
		if(bb!=null){
			folderId = bb.getFather();
		}else{
			folderId=-2;
		}
		List<BookmarkBean> list = getList(folderId);
		mCursorAdapter.onPrevious(list);
	}

	/**
	 * 删除数据库中选中项
	 */
	protected void deleteSelected() {
		mCursorAdapter.deleteSelected(true);
	}
	/**
	 * 有文件夹被选中
	 * @return
	 */
	protected boolean hasFolderSelected() {
		return mCursorAdapter.hasFolder();
	}

	/**
	 * 得到当前选择的条目数目
	 * @return
	 */
	private int getCheckNums() {
		// Zero until fillData has created the adapter.
		return mCursorAdapter == null ? 0 : mCursorAdapter.getCheckNums();
	}

	/**
	 * 添加书签或者文件夹
	 */
	public void setBookmark(String name, String url, boolean isFolder,
			long parent) {
		// An id of -1 is taken as not saved and leaves the list untouched. Otherwise the saved row
		// is read back and replaces the matching adapter item, or is appended when modifySeletItem
		// reports no match. The folder flag is stored as 0 here.
		long id=ContentUriWrapper.saveAsBookmarkByBean(getContentResolver(),name, url,
				isFolder, parent,0);
		if(id!=-1){
			BookmarkBean item=ContentUriWrapper.findBookmarkById(getContentResolver(),id);
			//修改集合
			if(!mCursorAdapter.modifySeletItem(item)){
			mCursorAdapter.addBookItem(item);
			}
		}
	}
	/**
	 * 添加书签或者文件夹
	 */
	public void setBookmarkFolder(String name, String url, boolean isFolder,
			long parent, int folderFlag) {
		// Same steps as setBookmark, but stores the given folderFlag instead of 0.
		long id=ContentUriWrapper.saveAsBookmarkByBean(getContentResolver(),name, url,
				isFolder, parent,folderFlag);
		if(id!=-1){
			BookmarkBean item=ContentUriWrapper.findBookmarkById(getContentResolver(),id);
			//修改集合
			if(!mCursorAdapter.modifySeletItem(item)){
			mCursorAdapter.addBookItem(item);
			}
		}
	}
	/**
	 * 移动书签
	 */
	public void moveBook(long changeFolderId,ContentResolver mResolver) {
		mCursorAdapter.moveBook(changeFolderId,mResolver);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		}

	}

	public void disableMove() {

	}

	public void enableMove() {

	}

	public void enableDelete() {

	}

	public void disableDelete() {

	}

	/**
	 * 初始化
	 */
	protected abstract void init();

	/**
	 * 删除数据
	 * 
	 * @param id
	 */
	public void remove(long id) {
		// Deletes from the provider only; the adapter's list is not refreshed here.
		ContentUriWrapper.deleteBookmarkById(getContentResolver(), id);
	}

	public void deleteFolder(String folderName) {
		// Deletes rows by their parent folder's name rather than by id.
		ContentUriWrapper.deleteBookmarkFolderByParentName(getContentResolver(), folderName);
	}

	public List<FolderBean> getFolders() {
			return ContentUriWrapper.getFolderBean(this);
	}
	/**
	 * 修改书签
	 * @param name 标题
	 * @param url  地址
	 */
	public void editBookmark(String name,String url){
		//得到要更改的 id
		long id=mCursorAdapter.getIdOfEdit();
		//判断当前mCursorAdapter现在修改的是  文件
		//还是书签
		
		if(!mCursorAdapter.isFolderOfEdit()){
			// A bookmark update writes both title and url, while a folder update writes only the
			// title; either way the adapter is updated afterwards with the same values.
			ContentValues values = new ContentValues();  
			values.put("title", name);  
			values.put("url", url);  
			ContentUriWrapper.updateBookmarksByBean(getContentResolver(), values, id);
		}else{
			ContentValues values = new ContentValues();  
			values.put("title", name);  
			ContentUriWrapper.updateBookmarksByBean(getContentResolver(), values, id);
		}
		//更新适配器中的数据
		mCursorAdapter.editBookmark(name,url);
	}
	/**
	 * 返回
	 */
	public void onBackPressed() {
		super.onBackPressed();
		// The depth counter only drops outside edit mode and only after the default back handling
		// has run.
		if(!mCursorAdapter.isEdit()){
			setFolderFlagReduce();
		}
	}
	/**
	 * 拖拽的监听器
	 *
	 */
	private class SortDropViewListener implements DragListView.DropViewListener {
		public void drop(int src, int dst) {
			// Reorders the adapter's list in place and re-sets the adapter so the drag list
			// redraws. It also raises BookmarksBoardEditor's static hasChange and
			// positionHasPosition flags; nothing is written to the provider here.
			List<BookmarkBean> bookMarkBeans = mCursorAdapter.getData();
			changeIndex(bookMarkBeans, src, dst);
			mCursorAdapter.setData(bookMarkBeans);
			mCursorAdapter.notifyDataSetChanged();
			mListView.setAdapter(mCursorAdapter);
			BookmarksBoardEditor.hasChange=true;
			BookmarksBoardEditor.positionHasPosition=true;
		}
	}

}

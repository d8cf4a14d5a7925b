/*
 * Base activity for the download list. onContentChanged finds the list and the checked-count view,
 * creates a DownloadDao and sets the empty view. It then calls the subclass's init before
 * fillData, which wraps mList in a DownloadListAdapter with the isDownloading and isEdit flags.
 * reFillData reloads downloaded tasks from the DAO into the existing adapter. The can* methods
 * decide from the list size, isDownloading and the checked count whether stop, cancel and delete
 * actions apply.
 */
package com.garralia.txtw.activity;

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
import com.garralia.txtw.adapter.DownloadListAdapter;
import com.melsarel.base.dao.DownloadDao;
import com.melsarel.base.utils.download.DownloadEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载 Activity
 *
 */
public abstract class  AbsDownloadBoard extends UmengBaseActivity implements View.OnClickListener {
	public DownloadDao downloadDao;
	protected ListView mListView;
	protected DownloadListAdapter mCursorAdapter;
	protected boolean isEdit, isDownloading;
	/**
	 * Starts empty, so fillData shows nothing unless init fills it; reFillData replaces it with
	 * the DAO's downloaded tasks.
	 */
	protected List<DownloadEntity> mList = new ArrayList<DownloadEntity>();
	private TextView mCheckTv;
	/**
	 * Icons in the order apk, doc, mov, music, unknown.
	 */
	protected int[] mDrawableType = { R.drawable.apk, R.drawable.doc,
			R.drawable.mov, R.drawable.music, R.drawable.unknown };

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View emptyView = findViewById(R.id.DownloadsListActivity_EmptyTextView);
		mListView = (ListView) findViewById(R.id.DownloadsListActivity_List);
		mCheckTv = (TextView) findViewById(R.id.check_bookmarks_edit);
		if (mCheckTv != null) {
			mCheckTv.setOnClickListener(this);
		}
		downloadDao = new DownloadDao(AbsDownloadBoard.this);
		// 文件内容为空时的提示
		mListView.setEmptyView(emptyView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				mCursorAdapter.isEdit();
			}
		});
		// 初始化数据
		init();
		fillData();
	};

	/**
	 * 填充数据
	 */
	protected void fillData() {
		mCursorAdapter = new DownloadListAdapter(mList, this, mListView,
				isDownloading, isEdit);
		mListView.setAdapter(mCursorAdapter);
		mListView.setOnScrollListener(mCursorAdapter.getOnScrollListener());
		setAnimation();
	}

	/**
	 * 设置动画
	 */
	private void setAnimation() {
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

	/**
	 * 刷新列表数据
	 */
	protected void reFillData() {
		// Always loads downloaded tasks, whatever isDownloading says, and needs the adapter from
		// fillData.
		mList = downloadDao.getDownloadedTaskList();
		mCursorAdapter.refresh(mList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	protected abstract void init();

	/**
	 * 删除数量变化的回调
	 */
	public interface changeDeleteCount{
		/**
		 * 改变数量
		 */
		public void changeCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	/**
	 * 重新显示选择项
	 */
	public void displayCheckedNums() {
		mCheckTv.setText(getCheckString());
	}
	/**
	 * 得到选择项
	 * @return
	 */
	private String getCheckString() {
		return getString(R.string.bookmark_title_choosen, getCheckNums());
	}
	/**
	 * 得到当前选择项的数目
	 * @return
	 */
	protected int getCheckNums() {
		// Zero until fillData has created the adapter.
		return mCursorAdapter == null ? 0 : mCursorAdapter.getCheckNums();
	}
	/**
	 * 能否停止
	 * @return
	 */
	protected boolean canStop() {
		// Stop and cancel use the same test: a non-empty list while isDownloading is set.
		return mList.size()>0&&isDownloading;
	}

	/**
	 * 能否取消
	 * @return
	 */
	protected boolean canCancle() {
		return mList.size()>0&& isDownloading;
	}
	/**
	 * 能否删除
	 * @return
	 */
	protected boolean canDelete() {
		// Delete depends only on the checked count, not on the list size.
		return getCheckNums() > 0;
	}
	/**
	 * 能否删除所有
	 * @return
	 */
	protected boolean canDeleteAll() {
		// Delete-all needs only a non-empty list, with no selection required.
		return mList.size()>0;
	}
	
	public void enableFirst() { 

	}
	public void disableFirst() { 

	}
	public void enableSecond() { 

	}
	public void disableSecond() { 

	}

}

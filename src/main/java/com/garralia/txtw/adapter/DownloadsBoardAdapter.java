/*
 * Backs an expandable download list with two fixed groups, whose titles come from string resources
 * and whose children are the matching inner lists of mData. getChildView binds each DownloadBean's
 * file name and progress bar, and chooses visibility and name colour from the group index and the
 * progress value. It then records the bean's views in mTitleMap and mBarMap, which other code
 * reaches through the getters to update a row in place. getGroupCount swaps those maps for empty
 * ones, so they only hold views bound since the list last asked for its group count. mData must
 * contain an inner list for every group title.
 */
package com.garralia.txtw.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.DownloadsExpandableListActivity;
import com.garralia.txtw.beans.DownloadBean;
import com.garralia.txtw.utils.controller.Logger;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DownloadsBoardAdapter extends BaseExpandableListAdapter{

	private LayoutInflater mInflater = null;
	boolean progresspanduan = true;
	private List<List<DownloadBean>> mData = null;
	private String[] mGroupStrings;
	/**
	 * Hashtable-backed, so passing a null bean or view to put throws NullPointerException.
	 */
	private Map<DownloadBean, TextView> mTitleMap;// 每个DonwloadBean associate with
													// a TextView;
	private Map<DownloadBean, ProgressBar> mBarMap;// 每个DonwloadBean associate with
													// a ProgressBar;
	private Map<DownloadBean, ImageButton> mButtonMap;// 每个DonwloadBean
																		// associate
																		// with
																		// Stop
																		// or
																		// Start
																		// Button;
	private Context mContext;
	/**
	 * Default name colours, restored on rows that are not shown in green.
	 */
	private ColorStateList mDefaultNameColors;
	private DownloadsExpandableListActivity downloadsExpandableListActivity;
	Handler handler;
    private int groupPos;
    String url;

	public DownloadsBoardAdapter(Context ctx, List<List<DownloadBean>> list) {
		mContext = ctx;
		// The cast throws ClassCastException unless the adapter is built with a
		// DownloadsExpandableListActivity.
		downloadsExpandableListActivity = (DownloadsExpandableListActivity) ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = list;
		mTitleMap = new Hashtable<DownloadBean, TextView>();
		mBarMap = new Hashtable<DownloadBean, ProgressBar>();
		mButtonMap = new Hashtable<DownloadBean, ImageButton>();
		// Order matters: index 0 is the group whose rows keep their progress bar and
		// continue/pause image, index 1 the other group, and mData's inner lists must follow the
		// same order.
		mGroupStrings = new String[] { ctx.getString(R.string.download_group_ing),ctx.getString(R.string.download_group_ed)};

	}

	public Map<DownloadBean, TextView> getTitleMap() {
		return this.mTitleMap;
	}

	public Map<DownloadBean, ProgressBar> getBarMap() {
		return this.mBarMap;
	}

	public Map<DownloadBean, ImageButton> getButtonMap() {
		return this.mButtonMap;
	}

	/**
	 * 
	 * 设置数据
	 * 
	 */
	public void setData(List<List<DownloadBean>> list) {
		mData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A fresh map per call drops every bean-to-view entry; getChildView refills them as rows
		// are bound again, while maps fetched earlier through the getters still point at the old
		// instances.
		mTitleMap = new Hashtable<DownloadBean, TextView>();
		mBarMap = new Hashtable<DownloadBean, ProgressBar>();
		mButtonMap = new Hashtable<DownloadBean, ImageButton>();
		int length = mGroupStrings.length;
		Logger.d("DownloadExpandablelistAdapter", "length" + length);
		return mGroupStrings.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException when mData has no inner list for this group.
		int size = mData.get(groupPosition).size();
		Logger.d("DownloadExpandablelistAdapter", "size" + size);
		Logger.d("DownloadExpandablelistAdapter", "groupPosition" + groupPosition);
		return mData.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		String s = mGroupStrings[groupPosition];
		return mGroupStrings[groupPosition];
	}

	@Override
	public DownloadBean getChild(int groupPosition, int childPosition) {
		Logger.d("DownloadExpandablelistAdapter", "groupPosition" + groupPosition+"childPosition"+childPosition);
		return mData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.downloads_expandablelist_group, null);
		}
		// The holder is rebuilt on every call instead of being stored as a tag, so each bind
		// repeats the findViewById lookups.
		GroupViewHolder holder = new GroupViewHolder();
		holder.mGroupIndicator = (ImageView) convertView.findViewById(R.id.img_groupIndicator);
		holder.mGroupIndicator.setImageResource(R.drawable.drawable_expand_open);
		// A value of -1 under expand_view_tagId marks a group row; child rows store their
		// continue/pause image under the same key.
		convertView.setTag(R.id.expand_view_tagId, -1);
        // The open indicator is set first and swapped for the closed one when the group is
        // collapsed.
        if(!isExpanded){
        	holder.mGroupIndicator.setImageResource(R.drawable.drawable_expand_close);
        }
		/* 控制组别 start */
		
		holder.mGroupName = (TextView) convertView.findViewById(R.id.group_name);
		holder.mGroupCount = (TextView) convertView.findViewById(R.id.group_count);
		/* 设置组别名称 */
		holder.mGroupName.setText(mGroupStrings[groupPosition]);
		/* 设置组别总数 */
		int size = mData.get(groupPosition).size();
		holder.mGroupCount.setText("(" + mData.get(groupPosition).size() + ")");
		/* 控制组别 end */
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		groupPos = groupPosition;  
		if (convertView == null) {	
			convertView = mInflater.inflate(R.layout.downloads_expandablelist_child, null);
		}

		final DownloadBean item = getChild(groupPosition, childPosition);

		final ChildViewHolder holder = new ChildViewHolder();

		holder.FileName = (TextView) convertView.findViewById(R.id.DownloadRow_FileName);
		// Captured only once, from the first child row bound and before any row is turned green,
		// so it holds the layout's own colours.
		if (mDefaultNameColors == null) {
			mDefaultNameColors = holder.FileName.getTextColors();
		}
		holder.img_continue_pause = (ImageView)convertView.findViewById(R.id.img_contiue_pause);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.DownloadRow_ProgressBar);
		holder.progressBar.setIndeterminate(false);
		// With a max of 100, the bean's progress is read as a percentage; ProgressBar clamps
		// values outside 0 to 100.
		holder.progressBar.setMax(100);
		holder.progressBar.setProgress(item.getProgress());

		// Two tags: the plain tag carries the bean, and the keyed tag carries the continue/pause
		// image, matching the -1 marker on group rows.
		convertView.setTag(item);
		convertView.setTag(R.id.expand_view_tagId, holder.img_continue_pause);
		
		//设置子条目ui
        
        if(holder.progressBar.getProgress()<100 && holder.progressBar.getProgress()!=0){
            if(groupPosition==0){   //只有 下载中的 才进行显示设置
            	
            	holder.FileName.setVisibility(View.VISIBLE);
            	holder.FileName.setTextColor(mDefaultNameColors);
            	holder.img_continue_pause.setVisibility(View.VISIBLE);
            	holder.progressBar.setVisibility(View.VISIBLE);
            	
            }else{
            	holder.FileName.setVisibility(View.GONE);
            	holder.img_continue_pause.setVisibility(View.GONE);
            	holder.progressBar.setVisibility(View.GONE);
            }
        }else{
        	
        	if(groupPosition!=0){
        		holder.FileName.setVisibility(View.VISIBLE);
        		holder.FileName.setTextColor(mContext.getResources().getColor(R.color.green));
        		holder.img_continue_pause.setVisibility(View.GONE);
            	holder.progressBar.setVisibility(View.GONE);
        	}else{
        		holder.FileName.setVisibility(View.VISIBLE);
        		holder.FileName.setTextColor(mDefaultNameColors);
        		holder.img_continue_pause.setVisibility(View.VISIBLE);
        		holder.progressBar.setVisibility(View.VISIBLE);
        	}
        }

        //处于加载完成的状态/加载中的状态
		if (item.isDownloadSuccess() || item.isDownloaded()) {
			
			holder.FileName.setText(item.getFileName());
			
		} else if (item.isDownLoading()) {
			
			holder.FileName.setText(item.getFileName());
			
		} else {
			
			holder.FileName.setText(item.getFileName());
			
		}

		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				holder.progressBar.setProgress(msg.what);
				return false;
			}
		});
		
		// Registers the bean's current name and bar views, so holders of getTitleMap or getBarMap
		// can update this row without rebinding; binding the same bean again replaces the entry.
		mTitleMap.put(item, holder.FileName);
		mBarMap.put(item, holder.progressBar);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildViewHolder {

		TextView FileName;
		ImageView img_continue_pause;
		ProgressBar progressBar;
		ImageButton StopBtn;
	}

	private class GroupViewHolder {

		TextView mGroupName; // 下载管理分类
		TextView mGroupCount; // 分类下载总数
		ImageView mGroupIndicator ;
	}

}

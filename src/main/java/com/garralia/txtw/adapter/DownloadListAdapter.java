/*
 * Binds download entries to list rows, showing a type icon, progress, size and either live speed
 * or a save date, and lets the user start, pause or cancel downloads. For an entry with a live
 * task in DownloadTaskManager, getView attaches progress, prepare and completion listeners, and
 * background callbacks reach the row's views through posts to actHandle. Each row's views carry
 * the entry's URL as a tag, so updates and state labels land only on a row still showing that
 * entry. In edit mode checkboxes drive checkNums, which is reported to the owning
 * AbsDownloadBoard. refresh swaps the data and, in edit mode, clears every check.
 */
package com.garralia.txtw.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.AbsDownloadBoard;
import com.garralia.txtw.activity.DownloadedBoardEdit;
import com.garralia.txtw.download.DownloadTaskUtil;
import com.melsarel.base.utils.StringUtil;
import com.garralia.txtw.widgets.SimpleDialog;
import com.melsarel.base.dao.DownloadDao;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.OpenFilesUtil;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.download.DownloadEntity;
import com.melsarel.base.utils.download.DownloadFileState;
import com.melsarel.base.utils.download.DownloadTask;
import com.melsarel.base.utils.download.DownloadTaskManager;
import com.melsarel.base.utils.download.interfaces.CompleteListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownloadListAdapter extends RefreshAdapter<DownloadEntity> {

    /**
     * changeDownloadState and the popup compare state strings with ==, so callers must pass these
     * exact constants rather than equal strings.
     */
    private static final String STATE_DOWNLOADING = "1";
    private static final String STATE_PAUSE = "0";
    private AbsDownloadBoard mInstance;
    private boolean isDownloading;
    protected static final String TAG = "DownloadListAdapter";
    private boolean isEdit;
    private int checkNums = 0;
    private LayoutInflater mInflater = null;

    /**
     * The order of this array must match the DRAWABLE_*_ID indices 0 to 5 that getDrawableId
     * returns.
     */
    private int[] drawableId = {
            R.drawable.apk, R.drawable.music, R.drawable.mov,
            R.drawable.doc, R.drawable.pic, R.drawable.unknown
    };
    
    private static final int DRAWABLE_APK_ID = 0;
    private static final int DRAWABLE_MUSIC_ID = 1;
    private static final int DRAWABLE_MOV_ID = 2;
    private static final int DRAWABLE_DOC_ID = 3;
    private static final int DRAWABLE_PIC_ID = 4;
    private static final int DRAWABLE_UNKNOW_ID = 5;
    
    private NotificationManager notifyMgr;
    private DownloadDao downloadDao;
    private TextView continueDownload;
    private TextView cancleDownLoad;
    private PopupWindow popWindow;
    private DownloadTaskManager downloadMgr;
    private String downloadState;
    private SimpleDialog sDialog;
    
    /**
     * mContext is cast to AbsDownloadBoard, so the context passed in must be that activity type or
     * construction throws ClassCastException.
     */
    public DownloadListAdapter(List<DownloadEntity> mList, Context context, ListView mListview,boolean isDownloading, boolean isEdit) {
        super(mList, context);
        reset();
        this.mInstance = (AbsDownloadBoard)mContext;
        this.mListView = mListview;
        this.isDownloading = isDownloading;
        this.isEdit = isEdit;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        downloadDao = new DownloadDao(mContext);
        downloadMgr = DownloadTaskManager.getInstance(mContext);
    }

    /**
     * AdapterCount一次最多为20
     */
    public void reset() {
        // Caps the count at 20: a size of 35 gives 20, a size of 7 gives 7.
        mAdapterCount = 20;
        mAdapterCount = (size > mAdapterCount) ? mAdapterCount : size;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownloadEntity de = mList.get(position);
        if (convertView == null) {
            hold = new ViewHold();
            convertView = mInflater.inflate(R.layout.download_list_item, null);

            hold.cb = (CheckBox) convertView.findViewById(R.id.download_check);
			hold.vertical_line_one = (View) convertView.findViewById(R.id.vertical_line_one);
            hold.type = (ImageView) convertView.findViewById(R.id.DownloadRow_Thumbnail);
            hold.download_name = (TextView) convertView.findViewById(R.id.download_name);
            hold.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.DownloadRow_ProgressBar);
            hold.download_size = (TextView) convertView
                    .findViewById(R.id.download_size);
            hold.download_others = (TextView) convertView
                    .findViewById(R.id.download_others);
			hold.vertical_line_two = (View) convertView.findViewById(R.id.vertical_line_two);
            hold.DownloadRow_control = (ImageView) convertView.findViewById(R.id.DownloadRow_control);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }

        // Before the final download completes, the size text reads downloaded/total; for a
        // 10,000,000-byte file at 40%, 4,000,000 bytes are formatted before the slash. At 100%
        // only the total is shown.
        hold.progressBar.setProgress(de.getPercentage());
        //下载文件大小
        String webFileLength = getFileLength(de);
        if (webFileLength != null) {
        	String leftFileSize = Formatter.formatFileSize(mContext, de.getWebFileLength() * de.getPercentage() / 100);
        	String downloadSize = webFileLength;
			if (de.getPercentage() != 100 && !StringUtil.isEmpty(leftFileSize)) {
        		downloadSize = leftFileSize + "/" + webFileLength;
			}
        	hold.download_size.setText(downloadSize);
        } else {
        	hold.download_size.setText(R.string.str_unknown_size);
        }
        final ProgressBar pb = hold.progressBar;
        final TextView size = hold.download_size;
        final TextView speed = hold.download_others;
        // The URL tags let UpdateListener.showSpeed/showSize and changeDownloadState check that a
        // recycled row still belongs to this entry before writing to it.
        pb.setTag(de.getUrl());
        speed.setTag(de.getUrl());
        size.setTag(de.getUrl());
        
        DownloadTask task = downloadMgr.getDownloadTask(de.getUrl());
        
        if (task != null) {
        	// A task still at 0% overrides the size text set above with the unknown-size label.
        	if (task.getDownloadEntity().getPercentage() == 0) {
        		size.setText(R.string.str_unknown_size);
			}
        	// A row bound again to the task it already follows keeps the listeners it added then.
        	if (hold.task != task) {
        		hold.task = task;
        		task.addDownloadTaskProgressUpdateListener(DownloadTaskUtil
        				.getDownloadFileProgressUpdateListener(task.getDownloadEntity(),
        						pb,
        						new DownloadListAdapter.UpdateListener(speed, size),
        						mContext,
        						DownloadTaskUtil.createNotification(mContext, de)));
        		// The prepare listener is added only when getFileLength found no size, and it is
        		// handed the size view.
        		if (webFileLength == null) {
        			task.addDownloadTaskPrepareListener(DownloadTaskUtil.getDownloadFilePrepareListener(mContext, task.getDownloadEntity(), size));
				}
        		task.addDownloadTaskCompleteListener(new CompleteListener() {
				
					@Override
					public void onPostExecute(DownloadFileState fileState) {
						// Only state 2 (finished) triggers a list reload. It is posted to actHandle so
						// refresh runs on the handler's thread.
						if (fileState.state == 2) {
							actHandle.post(refreshRunnable);
						}
					}
				});
        	}
        	// Any task the manager holds counts as downloading here, whatever its status.
        	changeDownloadState(de, hold.DownloadRow_control, hold.download_others, STATE_DOWNLOADING);
        }else {
			changeDownloadState(de, hold.DownloadRow_control, hold.download_others, STATE_PAUSE);
		}
        if (this.isEdit) {
            hold.cb.setVisibility(View.VISIBLE);
            hold.cb.setChecked(de.isChecked());
            hold.vertical_line_one.setVisibility(View.VISIBLE);
            // The click listener runs after the checkbox has toggled, so performClick reads the
            // new checked state.
            hold.cb.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {                   
                    performClick(position);
                }
            });
        } else {
            hold.cb.setVisibility(View.GONE);
            hold.vertical_line_one.setVisibility(View.GONE);
            // The control button toggles: with no task in the manager it starts one, otherwise it
            // stops the existing task and shows the paused icon.
            hold.DownloadRow_control.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public synchronized void onClick(View v) {
					ImageView DRC = (ImageView)v;
					DownloadTask task = downloadMgr.getDownloadTask(de.getUrl());
					if (task == null) {
					    Log.e(TAG, "开始任务");
						changeDownloadState(de, DRC, speed, STATE_DOWNLOADING);
						// task is null on this path; startDownload gets the real task from the
						// manager.
						startDownload(task, de, pb, speed, size);						
					}else {
					    Log.e(TAG, "暂停任务");
						downloadMgr.stopDownload(task.getDownloadEntity().getUrl());
						changeDownloadState(de, DRC, speed, STATE_PAUSE);
					}
				}
			});
        }     
        String ext = StringUtil.getExtensionName(de.getDisplayName());
        hold.type.setImageDrawable(mContext.getResources().getDrawable(drawableId[getDrawableId(ext)]));
        hold.download_name.setText(de.getDisplayName());
        
        if (isDownloading) {
            hold.progressBar.setVisibility(View.VISIBLE);
			hold.vertical_line_two.setVisibility(View.VISIBLE);
	        hold.DownloadRow_control.setVisibility(View.VISIBLE);
		} else {
		    hold.progressBar.setVisibility(View.GONE);
			hold.vertical_line_two.setVisibility(View.GONE);
            hold.DownloadRow_control.setVisibility(View.GONE);
            
            // Edit mode shows the date only, and the normal list adds hours and minutes.
            SimpleDateFormat sdf = null;
			if (isEdit) {
			    sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			} else {
		        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
			}
            hold.download_others.setText(sdf.format(new Date(de.getSaveFileDate())));
		}

        return convertView;
    }
    
    /**
     * A null list gives size 0. reset then caps the visible count, and generate clears all checks
     * when in edit mode.
     */
    public void refresh(List<DownloadEntity> mList) {
        this.mList = mList;
        size = mList == null ? 0 : mList.size();
        reset();
        generate();
        notifyDataSetChanged();
    }
    
    /**
     * Matches lowercase extensions exactly, so "MP3" or "Jpg" fall through to the unknown icon.
     */
    public int getDrawableId(String ext) {
        if(ext.equals("m4a") || ext.equals("mp3") || ext.equals("mid") || ext.equals("xmf")
                || ext.equals("ogg") || ext.equals("wav") || ext.equals("amr")) {
            return DRAWABLE_MUSIC_ID;
        } else if (ext.equals("3gp") || ext.equals("mp4")) {
            return DRAWABLE_MOV_ID;
        } else if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png") || ext.equals("jpeg") || ext.equals("bmp")) {
            return DRAWABLE_PIC_ID;
        } else if (ext.equals("apk")) {
            return DRAWABLE_APK_ID;
        } else if (ext.equals("ppt") || ext.equals("xls") || ext.equals("doc") || ext.equals("pdf") || ext.equals("chm") || ext.equals("txt")) {
            return DRAWABLE_DOC_ID;
        } 
        return DRAWABLE_UNKNOW_ID;
    }
    
    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Finds the row by offsetting from the first visible position; if the row is off screen
     * nothing changes. Example: checking two rows then unchecking one leaves checkNums at 1, so
     * enableFirst is called.
     */
    public void performClick(int position) {
        View v = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        if (v != null) {
            ViewHold holder = (ViewHold) v.getTag();
            CheckBox cb = holder.cb;
            if (cb.isChecked()) {
                // The counter only follows checkbox clicks; the entry's checked flag is kept in
                // step so a rebind restores the checkbox.
                checkNums++;
                mList.get(position).setChecked(true);
            } else {
                checkNums--;
                mList.get(position).setChecked(false);
            }
            
            mInstance.displayCheckedNums();
            
            if (checkNums == 0) {
                mInstance.disableFirst();                
            } else {
                mInstance.enableFirst();  
            }
            
            // The static count listener on DownloadedBoardEdit is notified only when one has been
            // set.
            if (DownloadedBoardEdit.changeDeleteCountInterface != null) {
                DownloadedBoardEdit.changeDeleteCountInterface.changeCount();
            }
        }
    }

    public int getCheckNums() {
        return checkNums;
    }
    
    /**
     * Only edit mode resets selections, so a refresh always starts with zero checked rows and the
     * board's count display is refreshed to match.
     */
    private void generate() {
        if (isEdit) {
            for (int i = 0; i < size; i++) {
                mList.get(i).setChecked(false);
            }
            checkNums = 0;
            mInstance.displayCheckedNums();
        }
    }
    
    /**
     * A zero web length falls back to the stored display size text, and an empty one gives null,
     * which getView shows as unknown size.
     */
    private String getFileLength(DownloadEntity entity) {
    	if (entity.getWebFileLength() == 0) {
			return !StringUtil.isEmpty(entity.getDisplaySize()) ? entity.getDisplaySize() : null;
		}
    	return Formatter.formatFileSize(mContext, entity.getWebFileLength());
    }
    
	/**
	 * task records which DownloadTask already has listeners pointing at this row's views.
	 */
	public static class ViewHold {
		public ImageView type;
		public TextView download_name;
		public ProgressBar progressBar;
		public TextView download_size;
		public TextView download_others;
		public ImageView DownloadRow_control;
		public CheckBox cb;
		public View vertical_line_one;
		public View vertical_line_two;
		public DownloadTask task;
	}
	
	/**
	 * Shared by getView between inflation and binding, and reassigned on every call.
	 */
	private ViewHold hold;
	
	/**
	 * Shows a popup beside the long-pressed row with cancel and pause-or-continue actions. The
	 * label and downloadState are fixed when the popup opens: a task whose status is not 11 is
	 * offered pause, and anything else is offered continue.
	 */
	public void itemLongClickDialog(final DownloadEntity de,final View view) {
	    View contentView = mInflater.inflate(R.layout.download_dialog, null);
         cancleDownLoad = (TextView)contentView.findViewById(R.id.cancle_download);
         continueDownload = (TextView)contentView.findViewById(R.id.continue_download);
         final DownloadTask task = downloadMgr.getDownloadTask(de.getUrl());
         // view must carry a ViewHold tag, since the continue handler reads the row's controls
         // from it.
         if (task != null && task.getDownloadEntity().getStatus() != 11) {
        	 continueDownload.setText(R.string.pause_download);
        	 downloadState = STATE_DOWNLOADING;
		}else {
			continueDownload.setText(R.string.continue_download);
			downloadState = STATE_PAUSE;
		}
         cancleDownLoad.setOnClickListener(new View.OnClickListener() {
             
             @Override
             public void onClick(View v) {
            	 showCfmDialog(de);
             } 
         }); 
         continueDownload.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                	// On the continue path task may be null; startDownload ignores the passed task
                	// and asks the manager for one.
                	if(downloadState == STATE_PAUSE){
                	    Log.e(TAG, "开始任务");
                		changeDownloadState(de, ((ViewHold)view.getTag()).DownloadRow_control, ((ViewHold)view.getTag()).download_others, STATE_DOWNLOADING); 
						startDownload(task, de, ((ViewHold)view.getTag()).progressBar,
								((ViewHold)view.getTag()).download_others,
								((ViewHold)view.getTag()).download_size); 
                    } else{
                        // This branch is reached only when a task existed when the popup opened,
                        // so task is non-null here.
                        Log.e(TAG, "暂停任务");
                        downloadMgr.stopDownload(task.getDownloadEntity().getUrl());
                        changeDownloadState(de, ((ViewHold)view.getTag()).DownloadRow_control, ((ViewHold)view.getTag()).download_others, STATE_PAUSE);
                    }
                 // The popup closes after either action.
                 popWindow.dismiss();
             } 
         });
         
         popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         popWindow.setFocusable(true);
         popWindow.setBackgroundDrawable(new BitmapDrawable());
         // The popup is shifted right by half the screen width from the row's left edge.
         int location = ScreenUtil.getScreenWidth(mContext)/2;
        popWindow.showAsDropDown(view, location, 0);
	}
	
	/**
	 * The dialog is created once and reused, but both listeners are set again on each call so they
	 * act on the latest entry.
	 */
	private void showCfmDialog(final DownloadEntity de){
		if (sDialog == null) {
			sDialog = new SimpleDialog(mContext);
			sDialog.setCustomContent(R.string.msg_dialog_cancel_selected_content);
		}
		
		sDialog.setConfirmListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			    Log.e(TAG, "取消任务");
				// Cancelling deletes the task and its file through the manager, reloads the
				// downloading list from the DAO, removes the entry's notification by id, and
				// closes both dialog and popup.
				downloadMgr.deleteDownloadFileTask(mContext, de);
                refresh(downloadDao.getDownloadingTaskList());                        
                notifyMgr.cancel(de.getId());
				sDialog.dismiss();
				popWindow.dismiss();
			}			
		});
		sDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sDialog.dismiss();
			}			
		}); 
		sDialog.show();

	}
	
	//下载文件完成监听器
	private CompleteListener onCompleteListener = new CompleteListener() {
        @Override
        public void onPostExecute(DownloadFileState fileState) {
            if (fileState.state == 2) {
            	Intent intent = OpenFilesUtil.openFile(fileState.savePath);
                if (intent != null) {
                    mContext.startActivity(intent);
                }
                refresh(mInstance.downloadDao.getDownloadingTaskList());
                DownloadTaskUtil.sendDownloadBroadcast(mContext);
            }
        }
    };
	
	/**
	 * The task parameter is overwritten by the one the manager returns, which then gets a progress
	 * listener and notification bound to the given views.
	 */
	private void startDownload (DownloadTask task, DownloadEntity de, ProgressBar pb, TextView speed, TextView size){
		task = downloadMgr.startDownloadEntitys(de, onCompleteListener);
		task.addDownloadTaskProgressUpdateListener(DownloadTaskUtil
				.getDownloadFileProgressUpdateListener(de, pb, new DownloadListAdapter.UpdateListener(speed, size), mContext, 
						DownloadTaskUtil.createNotification(mContext, de)));
	}
	
	/**
	 * Created with no arguments, so it posts to the looper of the thread that builds the adapter.
	 */
	private Handler actHandle = new Handler();
	
	/**
	 * Reloads the downloading list from the board's DAO, and is posted by the completion listener
	 * that getView attaches.
	 */
	private Runnable refreshRunnable = new Runnable(){
		public void run(){
			refresh(mInstance.downloadDao.getDownloadingTaskList());
		}
	};
	
	
	/**
	 * Passes speed and size text to the views through actHandle posts. showSpeed and showSize
	 * return true only while the view's tag still equals the task URL, so a row rebound to another
	 * entry stops receiving this task's values.
	 */
	private class UpdateListener implements DownloadTaskUtil.IUpdateCallback {
		
		private TextView mTvSpeed;
		private TextView mTvSize;
		
		public UpdateListener(TextView tvSpeed, TextView tvSize) {
			mTvSpeed = tvSpeed;
			mTvSize = tvSize;
		}

		@Override
		public void onUpdateSpeed(String value) {
			actHandle.post(new UpdateSpeedRunable(mTvSpeed, value));
		}

		@Override
		public void onUpdateSize(String value) {
			actHandle.post(new UpdateSizeRunable(mTvSize, value));
		}

		@Override
		public boolean showSpeed(String url) {
			return mTvSpeed == null ? false : url.equals(mTvSpeed.getTag());
		}

		@Override
		public boolean showSize(String url) {
			return mTvSize == null ? false : url.equals(mTvSize.getTag());
		}		
	}

	/**
	 * Carries one speed value to its view; a new instance is created for each update.
	 */
	private class UpdateSpeedRunable implements Runnable {

		private TextView mTvSpeed;
		private String mValue;
		
		public UpdateSpeedRunable(TextView tvSpeed, String value) {
			mTvSpeed = tvSpeed;
			mValue = value;
		}

		@Override
		public void run() {
			mTvSpeed.setText(mValue);
		}		
	}
	
	/**
	 * Carries one size value to its view, the same way as UpdateSpeedRunable.
	 */
	private class UpdateSizeRunable implements Runnable {

		private TextView mTvSize;
		private String mValue;

		public UpdateSizeRunable(TextView tvSize, String value) {
			mTvSize = tvSize;
			mValue = value;
		}

		@Override
		public void run() {
			mTvSize.setText(mValue);
		}
		
	}
	
	
	/**
	 * Stores the state on the control as its tag and swaps the pause or continue icon. The speed
	 * text is reset to "0K/S" or the paused label only if that view is still tagged with this
	 * entry's URL.
	 */
	private void changeDownloadState(DownloadEntity entity, ImageView iv, TextView tv, String state){
		iv.setTag(state);
		if(state == STATE_DOWNLOADING){
			iv.setImageResource(R.drawable.download_pause);
			if(entity.getUrl().equals(tv.getTag())){
				tv.setText("0K/S");
			}
		} else {
			iv.setImageResource(R.drawable.download_continue);
			if(entity.getUrl().equals(tv.getTag())){
				tv.setText(R.string.label_progressbar_pause);
			}	
		}
	}
	
	
}

/*
 * Reacts to the end state of one download. A successful download goes to the list screen when the
 * tag is TAG_LISTVIEW, and to a notification otherwise. Every other state picks its feedback by
 * checking whether the context is a DownloadBoardActivity, which is refreshed, or something else,
 * which gets notifications and toasts. Each call ends by refreshing DownloadHandler's shared
 * running-task count.
 */
package com.garralia.txtw.control;

import android.content.Context;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.DownloadBoardActivity;
import com.garralia.txtw.util.DownloadHandler;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.NotificationFactory;
import com.melsarel.base.utils.download.DownloadEntity;
import com.melsarel.base.utils.download.DownloadFileState;
import com.melsarel.base.utils.download.interfaces.CompleteListener;

public class DownloadPostController implements CompleteListener {
	private static final String TAG = "DownloadPostController";
	public static final int TAG_LISTVIEW = 1;
	public static final int TAG_NOTIFICATION = 2;
	private DownloadHandler mHandler;
	private DownloadEntity entity;
	private Context context;
	/**
	 * Read only in the success branch; the other branches test the context type instead.
	 */
	private int tag;
	
	public DownloadPostController(Context context,DownloadEntity entity, DownloadHandler mHandler, int tag) {
		this.context = context;
		this.entity = entity;
		this.tag = tag;
		this.mHandler= mHandler;
	}

	@Override
	public void onPostExecute(DownloadFileState filestate) {
		switch (filestate.state) {
		case 2:// 下载成功
			// Stamps the completion time before either display path uses the entity.
			entity.setSaveFileDate(System.currentTimeMillis());
			if(tag == TAG_LISTVIEW){
				// With TAG_LISTVIEW and a context that is not DownloadBoardActivity, nothing is
				// shown.
				if(context instanceof DownloadBoardActivity){
					DownloadBoardActivity activity = (DownloadBoardActivity)context ;
					activity.postDownloadCompeleted();
					activity.updateRoom();
				}
			}else{
				NotificationFactory.createCompleteNotification(context, entity);
			}
			break;
		case 8:
		// States 8 and 22 share the url-error handling and both show the same toast.
		case 22:// 地址错误

			ToastUtil.make(context, R.string.state_url_error);
			if(context instanceof DownloadBoardActivity){
				DownloadBoardActivity activity = (DownloadBoardActivity)context ;
				// On the board, an entity already at 100 percent is moved to task state 5 before
				// the board refreshes.
				if(entity.getPercentage() == 100){
					mHandler.updateDownloadTaskState(entity, 5);
				}
				activity.postDownloadStateChange();
			}else{
				entity.setStatus(4);
				NotificationFactory.createCompleteNotification(context, entity);
				ToastUtil.make(context, entity.getDisplayName()+context.getString(R.string.state_fail));
			}
			break;
			
		case 5:
		case 6:
            // States 5 and 6 both show the no-free-space toast before the board or notification
            // update.
            ToastUtil.make(context, R.string.state_no_enough_free_space);
            if(context instanceof DownloadBoardActivity){
                ((DownloadBoardActivity)context).postDownloadStateChange();
            }else {
                entity.setStatus(4);
                NotificationFactory.createCompleteNotification(context, entity);
            }
			break;
		case 9:// SOCKET连接超时 
			// Status 3 is set on both paths, unlike the other failure branches, which set it only
			// outside the board.
			entity.setStatus(3);
			if(context instanceof DownloadBoardActivity){
				DownloadBoardActivity activity = (DownloadBoardActivity)context ;
				activity.postDownloadStateChange();
			}else {
				NotificationFactory.createDownloadingNotification(context, entity, "");
				ToastUtil.make(context, R.string.state_socket_timeout);
			}
			break;
        case 10:{
            if(context instanceof DownloadBoardActivity){
                ((DownloadBoardActivity)context).postDownloadStateChange();
            }else{
                entity.setStatus(3);
                NotificationFactory.createCompleteNotification(context, entity);
                // Outside the board, state 10 also shows the no-free-space message.
                ToastUtil.make(context, R.string.state_no_enough_free_space);
            }
        }break;
		case 7:// 下载网络不可用
			if(context instanceof DownloadBoardActivity){
				((DownloadBoardActivity)context).postDownloadStateChange();
			}else{
				entity.setStatus(3);
				NotificationFactory.createDownloadingNotification(context, entity, "");
				ToastUtil.make(context, R.string.state_no_network);
				break;
			}
			break;
		}
		// Runs for every state, including ones with no case above.
		DownloadHandler.runningTasks = mHandler.getRunningCount();
	}
}

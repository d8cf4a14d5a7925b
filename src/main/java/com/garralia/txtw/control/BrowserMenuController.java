/*
 * Carries out the browser menu actions for HomeActivity. Board items start an activity after
 * logging an analytics event, and page actions work on whichever tab WebViewTagManager reports as
 * displayed at call time. Mode toggles flip a flag in AppPreference, tell the caller's callback,
 * and then send an action-only broadcast so listeners re-read the stored settings. Switching night
 * mode on also posts a delayed Handler message that opens the brightness dialog. That dialog, like
 * the read-mode dialog, is added to the activity's auto-fit dialog list and removed again when it
 * is dismissed.
 */
package com.garralia.txtw.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.AddBookmarkActivity;
import com.garralia.txtw.activity.BookmarkBoardActivity;
import com.garralia.txtw.activity.BookmarkHistoryActivity;
import com.garralia.txtw.activity.DownloadBoardActivity;
import com.garralia.txtw.activity.HistoryBoardActivity;
import com.garralia.txtw.activity.HomeActivity;
import com.garralia.txtw.activity.SettingsActivity;
import com.garralia.txtw.entity.ShareEntity;
import com.garralia.txtw.interfaces.IMenuController;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.DownloadHelper;
import com.garralia.txtw.util.view.CustomDialog;
import com.garralia.txtw.util.view.CustomShareBoard;
import com.garralia.txtw.util.view.DialogFactory;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.UMengUtil;

public class BrowserMenuController implements IMenuController {

	private HomeActivity main;
	/**
	 * Holds the shared manager; each action asks it for the display tag at call time, so the
	 * action hits the tab shown at that moment.
	 */
	private WebViewTagManager webViewManager;

	
	public BrowserMenuController(HomeActivity main) {
		this.main = main;
		webViewManager = WebViewTagManager.getInstance();
	}

	@Override
	public void openAddBookmark() {
		UMengUtil.onEvent(main, "add_bookmarks");
		Intent intent =new Intent(main,AddBookmarkActivity.class);
		IWebViewTag tag = webViewManager.getDisplayTag();
		if(tag == null) return;
		// Opens nothing when the page failed to load and has no url either.
		if(!tag.loadSuccess() && tag.getUrl() == null){
			return ;
		}
		
		String title = tag.getTitle();
		// An error page's marker title is blanked so it is not offered as the bookmark name.
		if(ERROR_PAGE.equals(title)) title = "";
		String url = tag.getUrl();
		// When the url's file name looks downloadable, the page title is replaced by the generic
		// download string.
		String fileName = DownloadHelper.parseFileName(null, url);
		if(DownloadHelper.canDownload(fileName))
			title = main.getResources().getString(R.string.download);
				
		String imgUrl = tag.getWebIconUrl();
		intent.putExtra(URL, url) ;
		intent.putExtra(TITLE, title);
		intent.putExtra(FAV_ICON_URL, imgUrl);
		main.startActivity(intent);
		
	}
	
	@Override
	public void openBookmark() {
		UMengUtil.onEvent(main, "bookmarks");
		main.startActivity(new Intent(main, BookmarkBoardActivity.class));
	}

	@Override
	public void openBookmarkHisroty() {
		UMengUtil.onEvent(main, "bookmarks");
		UMengUtil.onEvent(main, "history");
		main.startActivity(new Intent(main, BookmarkHistoryActivity.class));
	}

	@Override
	public void openHistory() {
		UMengUtil.onEvent(main, "history");
		main.startActivity(new Intent(main, HistoryBoardActivity.class));
	}

	@Override
	public void refresh() {
		if (this.webViewManager == null)
			return;
		IWebViewTag displayTag = webViewManager.getDisplayTag();
		if (displayTag == null)
			return;
		if(StringUtil.isEmpty(displayTag.getUrl()))
			return;
		displayTag.reload();
	}

	@Override
	public void exit() {
		UMengUtil.onEvent(main, "exit");
		// Only announces the exit; closing is left to whatever receives the action.
		sendBrowserBroadcast("com.garralia.txtw.exit_application");
	}
	
	public interface OnChangeTheme{
		/**
		 * 改变自身导航按钮图标主题
		 * @param nightMode 是否夜间模式
		 */
		public void changeTheme(boolean nightMode);
	}
	
	public interface Toggler{
		/**
		 * 通知改变状态
		 */
		public void notifyToggleChange();
	}
	
	@Override
	public void openDownloadDashboard() {
		UMengUtil.onEvent(this.main, "download");
		main.startActivity(new Intent(main, DownloadBoardActivity.class));
	}

	@Override
	public void openSettings() {
		UMengUtil.onEvent(this.main, "settings");
		main.startActivity(new Intent(main, SettingsActivity.class));
	}
	
	@Override
	public void sharedCurrentPage(View view) {
		UMengUtil.onEvent(this.main, "share");
		IWebViewTag tag = webViewManager.getDisplayTag();
		ShareEntity share = getSharePage(main, tag);
		ShareController controller = ShareController.getInstance(main, share);
		CustomShareBoard shareBoard = new CustomShareBoard(main, controller);
		controller.setSharePage(share);
		shareBoard.showAtLocation(view, Gravity.TOP, 0, 0);
	}
	
	/**
	 * On the main page or with no tab, the app name and download link are shared with no icon.
	 * Otherwise the page title is used, falling back to the app name when empty. The content is
	 * always share_title + title + share_title2, so a page titled "News" yields share_title +
	 * "News" + share_title2.
	 */
	private ShareEntity getSharePage(HomeActivity activity ,IWebViewTag tag){
		ShareEntity sharePage = new ShareEntity();
		String letter = activity.getResources().getString(R.string.share_title);
		String letter2 = activity.getResources().getString(R.string.share_title2);
		if(activity.ismInMainPage() || tag == null){
			sharePage.setTitle(activity.getResources().getString(R.string.ApplicationName));
			sharePage.setIconUrl(null);
			sharePage.setUrl(activity.getResources().getString(R.string.app_download_link));
			sharePage.setContent(letter+ activity.getResources().getString(R.string.ApplicationName) + letter2);
		}else{
			String title = main.getString(R.string.ApplicationName);
			if(!StringUtil.isEmpty(tag.getTitle())){
				title = tag.getTitle();
			}
			sharePage.setTitle(title);
			sharePage.setUrl(tag.getUrl());
			sharePage.setIconUrl(tag.getWebIconUrl());
			sharePage.setContent(letter+ title +letter2);
		}
		
		return sharePage;
	}
	
	
	@Override
	public void toggleNightMode(OnChangeTheme intence) {
		boolean nightMode = AppPreference.getNightMode(main);
		intence.changeTheme(!nightMode);
		if(nightMode){
			AppPreference.setNightMode(main, false);
		}else{
			AppPreference.setNightMode(main, true);
			mHandler.sendEmptyMessageDelayed(0, 1500);
		}
		IWebViewTag displayTag = WebViewTagManager.getInstance().getDisplayTag();
		// Re-broadcasts the current non-empty page title so title views redraw under the new
		// theme; this is skipped on the main page.
		if(!main.ismInMainPage() && displayTag != null){
			String title = displayTag.getTitle();
			if(!StringUtil.isEmpty(title)){
				Intent intent = new Intent() ;
				intent.setAction("com.garralia.txtw.title_change");
				intent.putExtra("com.garralia.txtw.webview.title", title);
				main.sendBroadcast(intent);
			}
		}
		
		sendBrowserBroadcast("com.garralia.txtw.theme_change");
	}
	
	
	/**
	 * Snapshot of brightness and mode taken when the dialog opens; the restoring click listener
	 * writes them back.
	 */
	int brightness ;
	int brightMode ;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			brightness = AppPreference.getBrightness(main);
			brightMode = AppPreference.getBrightnessMode(main);
			CustomDialog dialog = DialogFactory.showBrightnessDialog(main,
					new CustomDialog.OnBindContentListener() {

						@Override
						public void onBind(ViewGroup parent, View view) {
							final SeekBar seekBar = (SeekBar)view.findViewById(R.id.brightness_seekbar);
							final CheckBox cb = (CheckBox)view.findViewById(R.id.follow_system);
							
							int f = AppPreference.getBrightness(main);
							// Stored brightness runs 0–255 and the seek bar 0–100, e.g. 128 →
							// 128/255×100 = 50.19 → 50.
							seekBar.setProgress((int)((f/255f)*100));
							// Mode 1 is what checking the follow-system box writes, so it checks
							// the box.
							if(brightMode == 1){
								cb.setChecked(true);
							}else{
								cb.setChecked(false);
							}
							seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
									
								}
								
								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
	
								}
								
								@Override
								public void onProgressChanged(SeekBar seekBar, int progress,
										boolean fromUser) {
									// Only drags by the user write preferences. The programmatic
									// setProgress calls from the checkbox handler arrive with
									// fromUser false, so they neither reset the mode to 0 nor
									// uncheck the box.
									if(fromUser){
										AppPreference.setBrightnessMode(main, 0);
										int val = computeProgress2Brightness(progress);
										AppPreference.setBrightness(main, val);
										sendBrowserBroadcast("com.garralia.txtw.brightness_change");
										// Unchecking fires the checkbox listener, which writes
										// mode 0 again.
										cb.setChecked(false);
									}
								}
							});
							
							cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									if(isChecked){
										AppPreference.setBrightnessMode(main, 1);
										// Shows the system brightness when it is positive,
										// otherwise the stored value; the stored brightness itself
										// is not changed here.
										int followSystemBrightness = ScreenUtil.followSystemBrightness(main);
										if(followSystemBrightness > 0){
											seekBar.setProgress((int)((followSystemBrightness/255f)*100));
										}else{
											seekBar.setProgress(computeBrightness2Progress(main));
										}
									}else{
										AppPreference.setBrightnessMode(main, 0);
									}
								}
							});
							
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Keeps the values already written during dragging and only tells
							// listeners to apply them.
							sendBrowserBroadcast("com.garralia.txtw.brightness_change");
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Puts back the snapshot from when the dialog opened, discarding any
							// drags.
							AppPreference.setBrightnessMode(main, brightMode);
							AppPreference.setBrightness(main, brightness);
							sendBrowserBroadcast("com.garralia.txtw.brightness_change");
						}
					});
			// The dismiss listener unregisters the dialog from the auto-fit list it is added to
			// below.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					main.getAutoFitDialogs().remove(dialog);
				}
			});
			main.getAutoFitDialogs().add(dialog);
		}
	};

	@Override
	public void toggleFullScreenMode(Toggler intence) {
		// Flips the stored flag.
		boolean fullScreen = !AppPreference.getFullScreenMode(main);
		AppPreference.setFullScreenMode(main, fullScreen);
		if (!AppPreference.getFullScreenMode(main) && AppPreference.getReadMode(main)) {
			// 取消全屏的状态 并且同时满足阅读模式 则要取消阅读模式flag
			AppPreference.setReadMode(main, false);
			sendBrowserBroadcast("com.garralia.txtw.read_mode_change");
		}
		// The caller's toggle state is refreshed before the full-screen broadcast goes out.
		intence.notifyToggleChange();
		sendBrowserBroadcast("com.garralia.txtw.full_screen_mode_change");
	}

	@Override
	public void toggleReadMode(final Toggler toggle) {
		if(AppPreference.getReadMode(main)){
			AppPreference.setReadMode(main, false);
			AppPreference.setFullScreenMode(main, false);
			toggle.notifyToggleChange();
			sendBrowserBroadcast("com.garralia.txtw.full_screen_mode_change");
			sendBrowserBroadcast("com.garralia.txtw.read_mode_change");
		}else{
			CustomDialog dialog = DialogFactory.showEnterReadModeDialog(main, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppPreference.setReadMode(main, true);
					AppPreference.setFullScreenMode(main, true);
					toggle.notifyToggleChange();
					sendBrowserBroadcast("com.garralia.txtw.full_screen_mode_change");
					sendBrowserBroadcast("com.garralia.txtw.read_mode_change");
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					main.getAutoFitDialogs().remove(dialog);
				}
			});
			main.getAutoFitDialogs().add(dialog);
		}
	}

	@Override
	public void toggleNoTraceMode(Toggler toggler) {
		// Flips the no-trace flag, then notifies the toggler and broadcasts.
		boolean noTraceMode = !AppPreference.getNoTraceMode(main);
		AppPreference.setNoTraceMode(main, noTraceMode);
		toggler.notifyToggleChange();
		sendBrowserBroadcast("com.garralia.txtw.no_trace_mode_change");
	}

	@Override
	public void toggleNoImageMode(Toggler toggler) {
		// Flips the no-image flag, then notifies the toggler and broadcasts.
		boolean noImageMode = !AppPreference.getNoImageMode(main);
		AppPreference.setNoImageMode(main, noImageMode);
		toggler.notifyToggleChange();
		sendBrowserBroadcast("com.garralia.txtw.no_image_mode_change");
	}

	/**
	 * Sends a broadcast carrying only the action, so receivers must read the new state from
	 * AppPreference.
	 */
	public void sendBrowserBroadcast(String action){
		Intent intent = new Intent();
		intent.setAction(action);
		main.sendBroadcast(intent);
	}
	
	/**
	 * Maps stored brightness to progress, e.g. 255 → 100.
	 */
	private int computeBrightness2Progress(Context context){
		int brightness = AppPreference.getBrightness(context);
		return (int)(brightness/255f*100); 
	}
	
	/**
	 * Sends all five mode broadcasts, theme first, without changing any preference, so receivers
	 * re-apply every stored setting.
	 */
	public void resetBrowserFunction(){
		sendBrowserBroadcast("com.garralia.txtw.theme_change");
		sendBrowserBroadcast("com.garralia.txtw.read_mode_change");
		sendBrowserBroadcast("com.garralia.txtw.no_trace_mode_change");
		sendBrowserBroadcast("com.garralia.txtw.no_image_mode_change");
		sendBrowserBroadcast("com.garralia.txtw.full_screen_mode_change");
	}

	/**
	 * Maps progress to brightness, e.g. 50 → 0.5×255 = 127.5 → 127. The round trip is lossy: 128 →
	 * 50 → 127.
	 */
	public int computeProgress2Brightness(int progress){
		return (int)(progress/100f*255);
	}
	/**
	 * The title value that openAddBookmark treats as an error page.
	 */
	private static final String ERROR_PAGE = "com.melsarel.browser.error";
	/**
	 * Intent extra keys that openAddBookmark sends to AddBookmarkActivity.
	 */
	private static final String FAV_ICON_URL = "favIconUrl";
	private static final String TITLE = "title";
	private static final String URL = "url";
}

/*
 * Carries out the browser menu's actions for HomeActivity. It opens the bookmark, history,
 * download and settings screens with intents, and it reloads, bookmarks or shares the tag that
 * WebViewTagManager currently shows. Each mode toggle first writes the new flag to AppPreference,
 * then calls the caller's Toggler or OnChangeTheme callback, then sends an action-only broadcast
 * through sendBrowserBroadcast, so receivers find the value already saved. Read mode and full
 * screen are kept coupled: entering read mode also turns full screen on, and leaving full screen
 * also leaves read mode. Each dialog opened here is added to the activity's auto-fit dialog list
 * and removes itself from that list on dismiss.
 */
package com.garralia.txtw.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.AddBookmarkActivity;
import com.garralia.txtw.activity.AppSettingsActivity;
import com.garralia.txtw.activity.BookmarkBoardActivity;
import com.garralia.txtw.activity.DownloadBoardActivity;
import com.garralia.txtw.activity.HistoryBoardActivity;
import com.garralia.txtw.activity.HomeActivity;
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

/**
 * @Title: BrowserMenuControl.java
 * @Package com.garralia.txtw.control
 * @Description: 菜单控制类
 */

public class BrowserMenuControl implements IMenuController{

    /**
     * Owning activity; it serves as the Context for intents, preferences, resources and
     * broadcasts, and it holds the auto-fit dialog list.
     */
    private HomeActivity main;
    /**
     * Intent extra keys under which openAddBookmark passes the page's title, URL and favicon URL.
     */
    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String FAV_ICON_URL = "favIconUrl";
    /**
     * Title value that marks the error page; openAddBookmark replaces it with an empty title.
     */
    private static final String ERROR_PAGE = "com.melsarel.browser.error";
    private WebViewTagManager webViewManager;
    /**
     * Brightness and mode as saved when the brightness dialog opens; the dialog's second button
     * writes them back to undo changes made while it was open.
     */
    int brightness;
    int brightMode;
    /**
     * Shows the brightness dialog for each message it receives; toggleNightMode posts one 1500 ms
     * after night mode is switched on. It is created without a Looper, so it handles messages on
     * the looper of the thread that constructs this controller.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Snapshot taken before the dialog is built, so the restore button has the values from
            // before any drag.
            brightness = AppPreference.getBrightness(main);
            brightMode = AppPreference.getBrightnessMode(main);
            CustomDialog dialog = DialogFactory.showBrightnessDialog(main, 
                    new CustomDialog.OnBindContentListener() {
                        
                        @Override
                        public void onBind(ViewGroup parent, View content) {
                            // Inside onBind this local SeekBar named brightness hides the int
                            // field; the field is reached again only in the outer click listeners.
                            final SeekBar brightness = (SeekBar) content.findViewById(R.id.brightness_seekbar);
                            final CheckBox cb = (CheckBox) content.findViewById(R.id.follow_system);
                            // The saved brightness is on a 0–255 scale and the bar on 0–100: a
                            // stored 128 gives 128/255*100 = 50.19, truncated to 50.
                            final int progress = (int)(AppPreference.getBrightness(main)
                                    /255f * 100);
                            brightness.setProgress(progress);
                            // 1 表示跟随系统亮度
                            if (brightMode == 1) {
                                cb.setChecked(true);
                            } else {
                                cb.setChecked(false);
                            }
                            brightness.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                                
                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    
                                }
                                
                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                    
                                }
                                
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
                                    // Only user drags are saved; setProgress calls from the
                                    // checkbox listener arrive with fromUser false, so they
                                    // neither overwrite the stored value nor switch off
                                    // follow-system.
                                    if (fromUser) {
                                        // Dragging the bar means manual brightness, so the mode
                                        // goes to 0 and the checkbox is cleared; clearing it runs
                                        // the checkbox listener, which writes mode 0 again.
                                        AppPreference.setBrightnessMode(main, 0);
                                        // Example: progress 50 becomes 50/100*255 = 127.5, stored
                                        // as 127, so a round trip that starts at 128 ends one
                                        // lower.
                                        int brightness = computeProgress2Brightness(progress);
                                        AppPreference.setBrightness(main, brightness);
                                        sendBrowserBroadcast("com.garralia.txtw.brightness_change");
                                        cb.setChecked(false);
                                    }
                                }
                            });
                            cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView,
                                        boolean isChecked) {
                                    // Checking the box stores mode 1 and moves the bar to the
                                    // system brightness when ScreenUtil reports a positive value,
                                    // otherwise to the saved brightness; no brightness value is
                                    // saved on this path.
                                    if (isChecked) {
                                        AppPreference.setBrightnessMode(main, 1);
                                        int sysBrightness = ScreenUtil.followSystemBrightness(main);
                                        if (sysBrightness > 0) {
                                            brightness.setProgress((int)(sysBrightness
                                                    /255f * 100));
                                        } else {
                                            brightness.setProgress(
                                                    computeBrightness2Progress(main));
                                        }
                                    } else {
                                        AppPreference.setBrightnessMode(main, 0);
                                    }
                                }
                            });
                        }
                    }, new OnClickListener() {
                        
                        // First button: keeps what was saved while the dialog was open and only
                        // tells receivers to apply it.
                        @Override
                        public void onClick(View v) {
                            sendBrowserBroadcast("com.garralia.txtw.brightness_change");
                        }
                    }, new OnClickListener() {
                        
                        // Second button: restores the mode and brightness captured when the dialog
                        // opened, then broadcasts so receivers apply the restored values; here
                        // brightness is the int field, not the SeekBar.
                        @Override
                        public void onClick(View v) {
                            AppPreference.setBrightnessMode(main, brightMode);
                            AppPreference.setBrightness(main, brightness);
                            sendBrowserBroadcast("com.garralia.txtw.brightness_change");
                        }
                    });
                    // The dialog sits in the list while it is shown so the activity can refit it,
                    // and it is removed on dismiss so closed dialogs do not stay in the list.
                    dialog.setOnDismissListener(new OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            main.getAutoFitDialogs().remove(dialog);
                        }
                    });
                    main.getAutoFitDialogs().add(dialog);
        };
    };

    public BrowserMenuControl(HomeActivity main) {
        this.main = main;
        webViewManager = WebViewTagManager.getInstance();
    }

    /**
     * @Description: 书签添加.跳转到添加书签界面
     */
    @Override
    public void openAddBookmark() {
        // The event is recorded first, so it is logged even when no bookmark screen opens.
        UMengUtil.onEvent(main, "add_bookmarks");
        Intent intent = new Intent(main, AddBookmarkActivity.class);
        IWebViewTag currentView = webViewManager.getDisplayTag();
        // Returns without opening anything when no tag is shown, or when the tag reports neither a
        // successful load nor a URL.
        if (null == currentView || !(currentView.loadSuccess() || currentView
                .getUrl() != null)) {
            return;
        }
        String url = currentView.getUrl();
        String title = currentView.getTitle();
        if (ERROR_PAGE.equals(title)) {
            title = "";
        }
        // When the URL parses to a downloadable file name, the bookmark title becomes the
        // localized download string instead of the page title.
        String fileName = DownloadHelper.parseFileName(null, url);
        if (DownloadHelper.canDownload(fileName)) {
            title = main.getResources().getString(R.string.download);
        }
      
        String favIconUrl = currentView.getWebIconUrl();
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        intent.putExtra(FAV_ICON_URL, favIconUrl);
        main.startActivity(intent);
    }
    
    /**
     * @Description: 打开书签界面
     */
    @Override
    public void openBookmark() {
        UMengUtil.onEvent(main, "bookmarks");
        Intent intent = new Intent(main, BookmarkBoardActivity.class);
        main.startActivity(intent);
    }

    /**
     * @Description: 打开历史界面
     */
    @Override
    public void openHistory() {
        UMengUtil.onEvent(main, "history");
        Intent intent = new Intent(main, HistoryBoardActivity.class);
        main.startActivity(intent);
    }

    /**
     * @Description: 当前界面刷新
     */
    @Override
    public void refresh() {
        IWebViewTag currentView = webViewManager.getDisplayTag();
        // Only a shown tag with a non-empty URL is reloaded; a blank tag is left as it is.
        if (null != currentView && !StringUtil.isEmpty(currentView.getUrl())) {
            currentView.reload();
        }
    }

    /**
     * @Description: 窗口退出
     */
    @Override
    public void exit() {
        UMengUtil.onEvent(main, "exit");
        // The exit itself is carried out by whatever receives this broadcast; this method does not
        // finish the activity.
        sendBrowserBroadcast("com.garralia.txtw.exit_application");
    }

    /**
     * @Description: 下载
     */
    @Override
    public void openDownloadDashboard() {
        UMengUtil.onEvent(main, "download");
        Intent intent = new Intent(main, DownloadBoardActivity.class);
        main.startActivity(intent);
    }

    /**
     * @Description: 打开设置界面
     */
    @Override
    public void openSettings() {
        UMengUtil.onEvent(main, "settings");
        Intent intent = new Intent(main, AppSettingsActivity.class);
        main.startActivity(intent);
    }

    /**
     * @Description: 分享当前界面
     * @param view
     */
    @Override
    public void sharedCurrentPage(View view) {
        UMengUtil.onEvent(main, "share");
        // currentPage may be null; getSharePage then builds the entry for the app itself.
        IWebViewTag currentPage = webViewManager.getDisplayTag();
        ShareEntity webSite = getSharePage(main, currentPage);
        // The same entry goes to getInstance and again to setSharePage before the board is shown
        // at the top of the given view.
        ShareControl shareControl = ShareControl.getInstance(main, webSite);
        CustomShareBoard shareBoard = new CustomShareBoard(main, shareControl);
        shareControl.setSharePage(webSite);
        shareBoard.showAtLocation(view, Gravity.TOP, 0, 0);
    }

    /**
     * @Description: 切换夜间/日间模式
     * @param onChangeTheme
     */
    @Override
    public void toggleNightMode(OnChangeTheme onChangeTheme) {
        boolean isOpen = AppPreference.getNightMode(main);
        // When the callback runs, the preference still holds the old value, because the flag is
        // written on the lines that follow.
        onChangeTheme.changeTheme(!isOpen);
        if (isOpen) {
            AppPreference.setNightMode(main, false);
        } else {
            AppPreference.setNightMode(main, true);
            // Only switching night mode on schedules the brightness dialog, 1500 ms later through
            // mHandler.
            mHandler.sendEmptyMessageDelayed(0, 1500);
        }
        
        // Off the main page the shown tag's title is broadcast, when a tag is shown.
        IWebViewTag tag = WebViewTagManager.getInstance().getDisplayTag();
        if (!main.ismInMainPage() && tag != null) {
            String title = tag.getTitle();
            if (!StringUtil.isEmpty(title)) {
                Intent intent = new Intent();
                intent.setAction("com.garralia.txtw.title_change");
                intent.putExtra("com.garralia.txtw.webview.title", title);
                main.sendBroadcast(intent);
            }
        }
        
        // Sent last, after the preference change and any title broadcast.
        sendBrowserBroadcast("com.garralia.txtw.theme_change");
    }

    /**
     * @Description: 切换全屏模式
     * @param toggle
     */
    @Override
    public void toggleFullScreenMode(Toggler toggle) {
        // Flips the saved flag; the read-back on the next line therefore sees the new value.
        boolean fullScreen = !AppPreference.getFullScreenMode(main);
        AppPreference.setFullScreenMode(main, fullScreen);
        // Read mode depends on full screen, so leaving full screen also turns read mode off and
        // announces that before the full-screen broadcast.
        if (!AppPreference.getFullScreenMode(main) && AppPreference.getReadMode(main)) {
            AppPreference.setReadMode(main, false);
            sendBrowserBroadcast("com.garralia.txtw.read_mode_change");
        }
        toggle.notifyToggleChange();
        sendBrowserBroadcast("com.garralia.txtw.full_screen_mode_change");
        
    }

    /**
     * @Description: 切换阅读模式
     * @param toggle
     */
    @Override
    public void toggleReadMode(final Toggler toggle) {
        // Leaving read mode needs no confirmation and also leaves full screen, with the same
        // notify-then-broadcast order used for entering.
        if (AppPreference.getReadMode(main)) {
            AppPreference.setReadMode(main, false);
            AppPreference.setFullScreenMode(main, false);
            toggle.notifyToggleChange();
            sendBrowserBroadcast("com.garralia.txtw.full_screen_mode_change");
            sendBrowserBroadcast("com.garralia.txtw.read_mode_change");
            return;
        }
        // Entering read mode waits for the dialog's confirm button; the two flags are set only in
        // its click listener.
        CustomDialog dialog = DialogFactory.showEnterReadModeDialog(main,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPreference.setReadMode(main, true);
                        AppPreference.setFullScreenMode(main, true);
                        toggle.notifyToggleChange();
                        sendBrowserBroadcast("com.garralia.txtw.full_screen_mode_change");
                        sendBrowserBroadcast("com.garralia.txtw.read_mode_change");
                    }
                });
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                main.getAutoFitDialogs().remove(dialog);
            }
        });
        main.getAutoFitDialogs().add(dialog);
    }

    /**
     * @Description: 无痕模式开关
     * @param toggle
     */
    @Override
    public void toggleNoTraceMode(Toggler toggle) {
        // Same order as the other toggles: save the flipped flag, notify the caller, then
        // broadcast.
        boolean noTrace = !AppPreference.getNoTraceMode(main);
        AppPreference.setNoTraceMode(main, noTrace);
        toggle.notifyToggleChange();
        sendBrowserBroadcast("com.garralia.txtw.no_trace_mode_change");
        
    }

    /**
     * @Description: 不显示图片模式开关
     * @param toggle
     */
    @Override
    public void toggleNoImageMode(Toggler toggle) {
        boolean noImage = !AppPreference.getNoImageMode(main);
        AppPreference.setNoImageMode(main, noImage);
        toggle.notifyToggleChange();
        sendBrowserBroadcast("com.garralia.txtw.no_image_mode_change");
    }

    /**
     * @Description: 开关变化接口
     */
    public interface Toggler {
        /**
         * @Description: 开关变化回调方法
         */
        void notifyToggleChange();
    }

    /**
     * @Description: 主题切换接口
     */
    public interface OnChangeTheme {
        /**
         * @Description: 主题变化回调方法
         * @param nightMode
         */
        void changeTheme(boolean nightMode);
    }
    
    /**
     * @Description: 发广播
     * @param str
     */
    public void sendBrowserBroadcast(final String str){
        // The intent carries only the action, so receivers get no state with it and read the new
        // values from the saved preferences.
        Intent intent = new Intent();
        intent.setAction(str);
        main.sendBroadcast(intent);
    }
    
    /**
     * @Description: 获取网页的title，iconurl
     * @param context
     * @param currentPage
     * @return
     */
    private ShareEntity getSharePage(HomeActivity context, IWebViewTag currentPage){
        
        // Inside a web page with a shown tag, the share entry is that page: its title (or the app
        // name when the title is empty), its URL and icon URL, and content built as prefix + title
        // + suffix. On the main page, or when no tag is shown, the entry is the app itself: the
        // app name, no icon and the download link from resources.
        ShareEntity webSite = new ShareEntity();
        String prefix = context.getResources().getString(R.string.share_title);
        String endfix = context.getResources().getString(R.string.share_title2);
        if(!context.ismInMainPage() && currentPage!=null){

            String title = main.getString(R.string.ApplicationName);
            // 将title改为从当前网页取
            if (!StringUtil.isEmpty(currentPage.getTitle())) {
                title = currentPage.getTitle();
            }
            webSite.setTitle(title);
            webSite.setUrl(currentPage.getUrl());
            webSite.setIconUrl(currentPage.getWebIconUrl());
            webSite.setContent(prefix + title + endfix);
        }else{
            webSite.setTitle(context.getResources().getString(R.string.ApplicationName));
            webSite.setIconUrl(null);
            webSite.setUrl(context.getResources().getString(R.string.app_download_link));
            webSite.setContent(prefix + context.getResources().getString(R.string.ApplicationName) + endfix);
        }
        
        return webSite;
    }
    
    /**
     * Converts the saved 0–255 brightness to a bar percent, truncating: 255 gives 100 and 1 gives
     * 0.
     */
    private int computeBrightness2Progress(Context context) {
        int degress = AppPreference.getBrightness(context);
        return (int)((degress/255f) * 100);
    }
    
    /**
     * Converts a bar percent to the 0–255 scale, truncating: 100 gives 255 and 1 gives 2 (from
     * 2.55).
     */
    public int computeProgress2Brightness(int progress) {
        float brightness = (progress/100f) * 255;
        return (int)brightness;
    }
    
}

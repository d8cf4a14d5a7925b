/*
 * Handles intents coming from outside the browser and creates home-screen shortcuts.
 * loadOutsideSupportFile chooses, in order, between a search request, a web URL loaded into the
 * tab manager, a .swf hand-off, and opening a local file in another app picked by MIME type,
 * returning true only when the browser itself took the request. addShortcut pins a launcher
 * shortcut on API 26 and above and sends the legacy install broadcast below it; both shortcuts
 * open HomeActivity with the URL as data. MimeType holds the strings the file dispatch compares
 * against.
 */
package com.garralia.txtw.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.HomeActivity;
import com.garralia.txtw.activity.SearchActivity;
import com.garralia.txtw.receiver.LWDataSyncReceiver;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.FlashPluginUtils;
import com.garralia.txtw.util.PluginUtils;
import com.garralia.txtw.util.UrlUtil;
import com.tencent.smtt.sdk.TbsVideo;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.OpenFilesUtil;
import com.melsarel.base.utils.application.ApplicationManageUtil;

import java.io.File;
import java.io.IOException;

public class ShortCutController extends BaseController {
    /**
     * Legacy launcher broadcast action used by addShortcut below API 26.
     */
    public static String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    public static final String URL = "url";
    /**
     * Extra key put as false on the legacy shortcut broadcast.
     */
    public static String DUPLICATE = "duplicate";

    /**
     * Icon resource of the last legacy shortcut request, kept as state and passed into
     * getShortcutIntent.
     */
    private Parcelable icon = null;
    private Context context;
    
    public ShortCutController(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Extras read from incoming intents: search keyword, auto-search flag, and a flag passed to
     * WebViewTagManager.loadUrl that defaults to true.
     */
    public static final String EXTRA_SEARCH_KEYWORD = "com.garralia.txtw.search.keyword";
    public static final String EXTRA_AUTO_SEARCH = "com.garralia.txtw.search.auto";
    public static final String EXTRA_VALID = "com.garralia.txtw.search.valid";
    
    /**
     * Returns true when the request was handled inside the browser (search, URL load or .swf);
     * every file-opening path, including one that launches a chooser, returns false.
     */
    @SuppressLint("InlinedApi")
    public boolean loadOutsideSupportFile(Intent intent) {
        String keyWord;

        String type=null;
        String url=null;
        keyWord = intent.getStringExtra(EXTRA_SEARCH_KEYWORD);

        if (intent.hasExtra(EXTRA_SEARCH_KEYWORD)) {
            // The keyword extra is removed before any other check so that handling the same intent
            // again, even after the white-list refusal, does not repeat the search.
            intent.removeExtra(EXTRA_SEARCH_KEYWORD);
            // In white-website mode search is refused and a broadcast reports it instead.
            if (AppPreference.getWhiteWebsiteMode(context)) {
                LWDataSyncReceiver.sendWhiteUrlModeForbiddenCast(context);
                return false;
            }
            boolean autoSearch = intent.getBooleanExtra(EXTRA_AUTO_SEARCH, false);
            // Returns true even when the context is not an Activity and go2SearchActivity starts
            // nothing.
            go2SearchActivity(context, keyWord, autoSearch);
            return true;
        } else {
            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }
            type = intent.getType();
            url = uri.toString();
            Log.i("Browser", type + " url: " + url);

            // URLs accepted by UrlUtil.isRightURL go to the current WebViewTagManager; when it has
            // no instance the URL is dropped but the method still reports true.
            if(UrlUtil.isRightURL(url)) {
            	WebViewTagManager wvtManager = WebViewTagManager.getInstance();
            	if (wvtManager != null) {
            		boolean isValid = intent.getBooleanExtra(EXTRA_VALID, true);
            		wvtManager.loadUrl(url, isValid);
            	}
                return true;
            } else if (url.endsWith(MimeType.VIDEO_SWF)) {
                Intent intents = new Intent();
                if (PluginUtils.isFlashEnable()) {
                    // 安装了flash插件，直接打开内核
                    boolean checkFlashPlayerInstall = FlashPluginUtils.getInstance().checkPluginIsInstall(
                            mContext);
                    if (checkFlashPlayerInstall) {
                        intents.setAction(Intent.ACTION_VIEW);

                        intents.setData(Uri.parse(url));
                        intents.setClassName("mobi.mgeek.TunnyBrowser",
                                "mobi.mgeek.TunnyBrowser.BrowserActivity");
                        mContext.startActivity(intents);
                    }
                }
                return true;
            }
        }
        // 未知类型时直接使用原始 intent
        if (!MimeType.UNKNOW_TYPE.equals(type)) {
            if (MimeType.ARCHIVE.equals(type)) {
                intent = OpenFilesUtil.getApkFileIntent(new File(getAbsolutePath(url)));
            } else if (MimeType.TEXT_HTML.equals(type)) {
            	WebViewTagManager.getInstance().loadUrl(url);
            	return false;
            } else if (MimeType.TEXT_PLAIN.equals(type)) {
                intent = OpenFilesUtil.getTextFileIntent(new File(getAbsolutePath(url)));
            } else if (MimeType.PDF.equals(type)) {
                intent = OpenFilesUtil.getPdfFileIntent(new File(getAbsolutePath(url)));
            } else if (MimeType.AUDIO.equals(type) || MimeType.AUDIO_MPEG.equals(type)) {
                intent = OpenFilesUtil.getAudioFileIntent(new File(getAbsolutePath(url)));
            } else if (type!=null&&type.startsWith(MimeType.VIDEO)) {
                boolean mediaFile = openMediaFile(intent.getData().getPath());
                if (mediaFile) return true;
                intent = OpenFilesUtil.getVideoFileIntent(new File(getAbsolutePath(url)));
            } else if (MimeType.OFFICE_POWER_POINT.equals(type)
                    || MimeType.OFFICE_POWER_POINT2010.equals(type)) {
                intent = OpenFilesUtil.getPPTFileIntent(new File(getAbsolutePath(url)));
            } else if (MimeType.OFFICE_WORDS.equals(type)
                    || MimeType.OFFICE_WORDS2010.equals(type)) {
                intent = OpenFilesUtil.getWordFileIntent(new File(getAbsolutePath(url)));
            } else if (MimeType.OFFICE_EXCEL.equals(type) || MimeType.OFFICE_EXCEL2010.equals(type)) {
                intent = OpenFilesUtil.getExcelFileIntent(new File(getAbsolutePath(url)));
            } else if (MimeType.IMAGE.equals(type)) {
                intent = OpenFilesUtil.getImageFileIntent(new File(getAbsolutePath(url)));
            } else {
            	intent = null;
            }
        }
        if (intent != null) {
            // On API 24 and above, content URIs are reused with a read grant while file paths must
            // go through the FileProvider. setFlags replaces any flags the helper intent had.
            if (Build.VERSION.SDK_INT >= 24 && url.startsWith("content://")) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Restores the original URI while keeping the type chosen by the helper intent.
                intent.setDataAndType(Uri.parse(url), intent.getType());
            } else if (Build.VERSION.SDK_INT >= 24) {
                if (url.startsWith("file://")) {
                    url = url.replace("file://", "");
                }
                File file = new File(url);
                // Files under the app's own data directory are never handed to other apps.
                if (isAppPrivateFile(file)) {
                    return false;
                }
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setData(FileProvider.getUriForFile(context, "com.garralia.txtw.fileProvider", file));
            }
            // Below API 24 the intent goes out unchanged.
            Intent in = Intent.createChooser(intent, "Open with");
            getContext().startActivity(in);
        }
        return false;
    }
    
    /**
     * Starts only from an Activity, with request code 0; the keyword and auto-search flag travel
     * under fixed extra names.
     */
    private void go2SearchActivity(Context context, String keyword, boolean autoSearch) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("preset_content", keyword);
        intent.putExtra("extra_preset_content_flag", autoSearch);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        }
    }
    
    /**
     * Compares canonical paths so links and .. segments cannot hide the location: with data dir
     * /data/data/app, /data/data/app/../app/f resolves to /data/data/app/f and matches, while
     * /data/data/app2/f fails because the prefix includes the separator. If either path cannot be
     * resolved the file counts as private.
     */
    private boolean isAppPrivateFile(File file) {
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    private String getAbsolutePath(String url) {
        return url.contains("file://") ? url.substring(url.indexOf("file://")
                + "file://".length() - 1) : url;
    }

    /**
     * Returns false when the TbsVideo player cannot be used so the caller falls back to an
     * external video intent.
     */
    private boolean openMediaFile(String path) {
        if (!TbsVideo.canUseTbsPlayer(getContext())) {
            return false;
        }
        TbsVideo.openVideo(getContext(), path);
        return true;
    }
    
    public void addShortcut(Context context,String title, String url, String iconUrl) {
        // Skips the request when a shortcut with this title already exists; the context must be an
        // Activity.
        if (ApplicationManageUtil.hasShortcut((Activity) context, title)) {
            return;
        }
        
        if (Build.VERSION.SDK_INT >= 26) {
        	shortcutFit(url,title,R.drawable.hotseat_browser,context);
		} else {
			// Below API 26 the icon is sent as a resource reference in the install broadcast.
			icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.hotseat_browser);
			context.sendBroadcast(getShortcutIntent(url, title, icon, context));
		}
    }

	/** android 8*/
	
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void shortcutFit(String url,String title, int icon,Context context) {
		// Builds the same view intent as the legacy path, then asks ShortcutManager to pin it;
		// when pinning is not supported it returns silently.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setClass(context, HomeActivity.class);
		intent.setData(Uri.parse(url));
		
		ShortcutManager manager = context.getSystemService(ShortcutManager.class);
		if (!manager.isRequestPinShortcutSupported()) {
			return;
		}
		// The URL is the shortcut id, so requests for the same URL share one id.
		ShortcutInfo build = new ShortcutInfo.Builder(context, url)
				.setLongLabel(title)
		        .setShortLabel(title)
				.setIcon(Icon.createWithResource(context, icon))
				.setIntent(intent)
				.build();
		// The system sends this broadcast once the shortcut is pinned; FLAG_UPDATE_CURRENT reuses
		// one PendingIntent across calls.
		PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
				new Intent("com.deniu.shortcut.create"), PendingIntent.FLAG_UPDATE_CURRENT);
		manager.requestPinShortcut(build, successCallback.getIntentSender());
		
	}

    /**
     * Legacy install broadcast: the name, icon resource and HomeActivity view intent for the URL
     * travel as extras.
     */
    private Intent getShortcutIntent(String url,String title, Parcelable icon ,Context context) {
        Intent shortcut = new Intent(ACTION_ADD_SHORTCUT);
        shortcut.putExtra(DUPLICATE, false);
        //快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setClass(context, HomeActivity.class);
        intent.setData(Uri.parse(url));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        return shortcut;
    }
    
    /**
     * Same title lookup addShortcut uses; the context must be an Activity.
     */
    public boolean isExist(Context context, String title) {
        return ApplicationManageUtil.hasShortcut((Activity) context, title);
    }

    /**
     * Strings compared with equals in loadOutsideSupportFile, except VIDEO, used as a prefix, and
     * VIDEO_SWF, a file suffix checked on the URL.
     */
    public interface MimeType {
        public static final String UNKNOW_TYPE = "*/*";
        public static final String VIDEO = "video";
        public static final String AUDIO = "audio/*";
        public static final String AUDIO_MPEG = "audio/mpeg";
        public static final String ARCHIVE = "application/vnd.android.package-archive";
        public static final String TEXT_HTML = "text/html";
        public static final String TEXT_PLAIN = "text/plain";
        public static final String PDF = "application/pdf";
        public static final String IMAGE = "image/*";
        public static final String VIDEO_SWF = ".swf";

        public static final String OFFICE_POWER_POINT = "application/vnd.ms-powerpoint";
        public static final String OFFICE_POWER_POINT2010 = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        public static final String OFFICE_WORDS = "application/msword";
        public static final String OFFICE_WORDS2010 = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        public static final String OFFICE_EXCEL = "application/vnd.ms-excel";
        public static final String OFFICE_EXCEL2010 = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    }
}

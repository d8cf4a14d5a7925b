/*
 * Provides methods for page JavaScript to call from a WebView: copying text to the clipboard,
 * reacting to pages that use Flash, and two helpers without the annotation, a toast and a dump of
 * page content to external storage. Every method works through the Context given to the
 * constructor, and none keeps state between calls.
 */
package com.garralia.txtw.control;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.ClipBoardHelper;
import com.garralia.txtw.util.ExternalStorageHelper;
import com.garralia.txtw.util.FlashPluginUtils;
import com.garralia.txtw.util.PluginUtils;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.DialogFactory;
import com.melsarel.base.utils.DateTimeUtil;
import com.melsarel.base.utils.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class JavaScriptInjectionController {
	private Context mContext;
	public JavaScriptInjectionController(Context context){
		mContext = context;
	}
	// copy_form.js calls copy: pages reach only annotated methods (API 17+)
	@JavascriptInterface
	public void copy(String param) {
		ClipBoardHelper.setCopyData(mContext, param);
		ToastUtil.make(mContext, R.string.str_copied);
	}
	public void toast(String param) {
		Toast.makeText(mContext, param, Toast.LENGTH_LONG).show();
	}
	@JavascriptInterface
    public void flashWebSiteObserved(String title,final String url) {
        // Returns at once when Flash support is off. If the "never tip" preference is set, the url
        // goes straight to the player hand-off. Otherwise a confirmation dialog appears only when
        // the plugin is installed, and nothing happens when it is not.
        if (!PluginUtils.isFlashEnable()) {
            return;
        }
        if(AppPreference.getNeverTipWhenGetFlashWebSite(mContext)){
            FlashPluginUtils.getInstance().go2DolphinPlayer(mContext, url);
        }else{
            boolean installed = FlashPluginUtils.getInstance().checkPluginIsInstall(mContext);
            if (installed) {
                DialogFactory.showGetFlashWebSite(mContext, url, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlashPluginUtils.getInstance().go2DolphinPlayer(mContext, url);
                    }
                });
            }
        }
    }
	
	/**
	 * 把页面内容转储到sd卡
	 * @param content 页面内容
	 * @param url 页面地址
	 */
	public void dumpPages(String content,String url){
		// A null output directory skips the dump entirely.
		String dir = ExternalStorageHelper.getInstance().getTxtwPluginOutputDirecotry();
		if (dir == null) {
			return;
		}
		String time = DateTimeUtil.convertDateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
		String fileName = dir + File.separator + "website_" + time + ".txt";
		// The replacement runs on the whole path, directory included, turning every space and
		// colon into an underscore. The pattern therefore yields names shaped like
		// website_yyyy-MM-dd_HH_mm_ss.txt. Two dumps in the same second share a name, and the
		// later one overwrites the earlier.
		fileName = fileName.replaceAll(" ", "_").replaceAll(":", "_");
		File file = new File(fileName);
		FileUtil.FileLogUtil.writeLogtoSdcard("Browser", url + ":" + fileName + "\n", false);
		BufferedOutputStream stream = null;
		try {
			stream = new BufferedOutputStream(new FileOutputStream(file)); 
			// The url and the content are written back to back with no separator, using the
			// platform default charset. A failure is logged to the external log, and the finally
			// block closes the stream on every path.
			stream.write(url.getBytes());
			stream.write(content.getBytes());
			stream.flush();
		} catch (Exception e) {
			FileUtil.FileLogUtil.writeLogtoSdcard("Browser", "Exception:" + e.toString() + "\n", false);
			e.printStackTrace();
		} finally {
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

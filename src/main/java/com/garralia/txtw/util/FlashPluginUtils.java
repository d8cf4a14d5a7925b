/*
 * Manages two APK plugins shipped in the app's assets, the browser (FILE_TUNNY_BROWSER, package
 * PKG_TUNNY_BROWSER) and a second player APK (FILE_ADOBE_FLASH). It copies them into the plugin
 * directory from ExternalStorageHelper, checks whether they are installed and current, and
 * installs them. Installation happens in one of two ways: a silent-install broadcast on machines
 * where CustomMachineUtil.isLwMachine holds and PKG_LWMACHINE_LIB is installed, or the system
 * package installer started after the user confirms a dialog. The browser counts as installed when
 * any receiver resolves ACTION_TUNNY_DOWNLOAD, not by its package name. Every step for the second
 * APK is gated by the static ENABLE_ADOBE flag, which starts false.
 */
package com.garralia.txtw.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.garralia.txtw.R;
import com.garralia.txtw.control.VersionController;
import com.garralia.txtw.receiver.InstallationReceiver;
import com.garralia.txtw.util.view.DialogFactory;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.application.ApplicationManageUtil;
import com.melsarel.base.utils.application.ApplicationVersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FlashPluginUtils {
	/**
	 * Single shared object, created on the first getInstance call; it holds the registered
	 * receiver.
	 */
	private static FlashPluginUtils instance;
	
	public final static String PKG_TUNNY_BROWSER = "mobi.mgeek.TunnyBrowser";
	
	public final static String PKG_ADOBE_FLASH = "com.adobe.flashplayer";
	
	/**
	 * Name of an earlier browser APK copy; preparePlugins and checkPluginVersion delete it from
	 * the plugin directory when present.
	 */
	public final static String FILE_TUNNY_BROWSER_OLD = "ApkIDE_lw_browser.apk";
	public final static String FILE_TUNNY_BROWSER = "ApkIDE_lw_browser_2.apk";
	public final static String FILE_ADOBE_FLASH = "Adobe.Flash.Player.11.1.apk";
	
	public final static String PKG_LWMACHINE_LIB = "com.melsarel.lwmachine.lib";
	
	/**
	 * isAppInstalled uses this action to detect the browser: it counts as installed if any
	 * receiver is registered for it.
	 */
	public final static String ACTION_TUNNY_DOWNLOAD = "com.dolphin.browser.action.DOWNLOAD_COMPLETE";
	
	/**
	 * Broadcast sent by silenceCheckInstallPlugin, carrying the APK path in the extra
	 * "apkFilePath".
	 */
	public final static String ACTION_SILENT_INSTALL = "com.melsarel.library.receiver.packageInstalled";
	
	public final static String ACTION_SILENT_UNINSTALL = "com.melsarel.library.receiver.packageDelete";

	/**
	 * Created lazily by registerPluginInstallBroadcast and set back to null by
	 * unRegisterPluginInstallBroadcast.
	 */
	private InstallationReceiver receiver;

	/**
	 * While false, the second APK is never copied, and checkPluginIsInstall treats it as
	 * installed.
	 */
	public static boolean ENABLE_ADOBE = false;
	
	public static FlashPluginUtils getInstance(){
		if(instance==null){
			instance = new FlashPluginUtils();
		}
		return instance;
	}
	
	private FlashPluginUtils(){
		
	}
	
	/**
	 * Runs on a new thread and first deletes the old browser file. It copies the browser APK again
	 * if the file is missing or no version name can be read from it, and copies the second APK
	 * only when enabled and missing. Copies pass silenceInstall=true, so each successful copy also
	 * sends the silent-install broadcast.
	 */
	public void preparePlugins(final Context context,final Handler handler){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String oldTunny = ExternalStorageHelper.getInstance().getTxtwPluginDirectory()+FILE_TUNNY_BROWSER_OLD;
				String tunny = ExternalStorageHelper.getInstance().getTxtwPluginDirectory()+FILE_TUNNY_BROWSER;
				String flash = ExternalStorageHelper.getInstance().getTxtwPluginDirectory()+FILE_ADOBE_FLASH;
				File oldTunnyFile = new File(oldTunny);
				File tunnyFile = new File(tunny);
				File flashFile = new File(flash);
				if(oldTunnyFile.exists()){
					oldTunnyFile.delete();
				}
				
				if(!tunnyFile.exists()||TextUtils.isEmpty(ApplicationVersionUtils.getVersionNameOfApkFile(context, tunny))){
					copyAssertFile2sdCard(context,FILE_TUNNY_BROWSER, tunny,true);
				}
				
				if(ENABLE_ADOBE&&!flashFile.exists()){
					copyAssertFile2sdCard(context,FILE_ADOBE_FLASH, flash,true);
				}
				
				// Sent after the copies finish, whether or not they succeeded, because copy errors
				// are caught inside copyAssertFile2sdCard.
				handler.sendEmptyMessage(4);
			}
		}).start();
	}
	

	/**
	 * sdCardDirectory is the full destination file path, not a folder. The asset is streamed
	 * across in 512-byte chunks. On an IOException the partial file is deleted and copied stays
	 * false.
	 */
	private void copyAssertFile2sdCard(Context context,String assertFile,String sdCardDirectory,boolean silenceInstall){
		FileUtil.FileLogUtil.writeLogtoSdcard("Browser", "拷贝文件："+assertFile + " --> "+ sdCardDirectory, true);
		InputStream inputStream = null;
        File file = null;
        FileOutputStream outputStream = null;  
        boolean copied = false;
        try {
             inputStream = context.getAssets().open(assertFile); 		//输入流
             file = new File(sdCardDirectory);			//创建文件地址
     		outputStream = new FileOutputStream(file);	//输出流
             byte[] buffer = new byte[512];  
             int count = 0;  
             while ((count = inputStream.read(buffer)) != -1) {  
                 outputStream.write(buffer, 0, count);  
             }  
             outputStream.flush(); 
             inputStream.close();
             outputStream.close();
             copied = true;
        } catch (IOException e) {  
             e.printStackTrace();  
             if(file!=null){
             	file.delete();
             }
        } finally{
        	try {
        		if(inputStream!=null){
        			inputStream.close();
        		}
        		if(outputStream!=null){
        			outputStream.close();
        		}
        		// The install broadcast goes out only after a complete copy and after the streams
        		// are closed, so the receiver gets a finished file.
        		if(silenceInstall&&copied){
        			silenceCheckInstallPlugin(context,file);
        		}
              
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Returns true only when the browser is detected, needs no upgrade, and the second APK counts
	 * as installed. In every other case it returns false, and it either sends silent-install
	 * broadcasts for the missing plugins or shows a confirmation dialog.
	 */
	public boolean checkPluginIsInstall(final Context context){

		//同步查询
		boolean isInstalled = isAppInstalled(context ,ACTION_TUNNY_DOWNLOAD);

		boolean flashInstalled;
		// flashInstalled is false only when ENABLE_ADOBE is set and PKG_ADOBE_FLASH is not
		// installed.
		if(!ApplicationManageUtil.checkIsIntalledByPkgName(context,PKG_ADOBE_FLASH)&&ENABLE_ADOBE){
			flashInstalled = false;
		}else{
			flashInstalled = true;
		}

		FileUtil.FileLogUtil.writeLogtoSdcard("Browser", PKG_TUNNY_BROWSER +" isInstalled "+isInstalled+"\n "+PKG_ADOBE_FLASH+" isInstalled "+flashInstalled, true);
		// isPluginNeedUpdate returns false when the browser is not detected, so an upgrade is only
		// reported for an installed browser.
		boolean isBrowserNeedUpgrade = isPluginNeedUpdate(context, PKG_TUNNY_BROWSER ,ExternalStorageHelper.getInstance().getTxtwPluginDirectory()+FILE_TUNNY_BROWSER);
		boolean isLwMachine = ApplicationManageUtil.checkIsIntalledByPkgName(context,PKG_LWMACHINE_LIB);
		if(!isBrowserNeedUpgrade&&isInstalled&&flashInstalled){			
			return true;
			//筑梦谷，直接静默安装
		}else if(CustomMachineUtil.isLwMachine(context)&&isLwMachine){
			if(!isInstalled){
				silenceCheckInstallPlugin(context, new File(ExternalStorageHelper.getInstance().getTxtwPluginDirectory()+FILE_TUNNY_BROWSER));
			}
			if(!flashInstalled){
				silenceCheckInstallPlugin(context, new File(ExternalStorageHelper.getInstance().getTxtwPluginDirectory()+FILE_ADOBE_FLASH));
			}
		}else{
			String ok = context.getString(R.string.confirm);
			String tipInstall = context.getString(R.string.flash_website_tip_install_plugin);
			// Shows the update text when an upgrade is needed, and the install text otherwise.
			String tipText =  isBrowserNeedUpgrade?context.getString(R.string.flash_website_tip_update_plugin):tipInstall;
			// Copied into final locals so the anonymous listener can read them.
			final boolean isInstalled2 = isInstalled;
			final boolean needUpate = isBrowserNeedUpgrade;
			final boolean adobeIsInstalled = flashInstalled;
			DialogFactory.showSimpleTipDialog(context,tipText,ok,new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// After the click, each needed APK from the plugin directory is handed to the
					// system installer in turn, so two installer screens may be started.
					new Thread(new Runnable(){
						public void run(){
							if(!isInstalled2||needUpate){
								File file = new File(ExternalStorageHelper.getInstance().getTxtwPluginDirectory()+FILE_TUNNY_BROWSER);
								installPlugin(context,file);
							}
							if(!adobeIsInstalled){
								File file = new File(ExternalStorageHelper.getInstance().getTxtwPluginDirectory()+FILE_ADOBE_FLASH);
								installPlugin(context,file);
							}
						}
					}).start();
				}
			});
		}
		return false;
	}
	
	/**
	 * Opens the APK with the package-archive MIME type. FLAG_ACTIVITY_NEW_TASK is required when
	 * the context is not an Activity.
	 */
	private void installPlugin(final Context context,final File file){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
	/**
	 * Only broadcasts the absolute path and logs it; it does not check that the file exists. Any
	 * exception is logged, using an empty string when it has no message.
	 */
	public void silenceCheckInstallPlugin(final Context context,File file){
		try {
			Intent intent = new Intent(); 
			intent.setAction(ACTION_SILENT_INSTALL); 
			intent.putExtra("apkFilePath", file.getAbsolutePath());//设置广播传递的参数
			context.sendBroadcast(intent); 
			FileUtil.FileLogUtil.writeLogtoSdcard("Browser", "静默安装"+file.getAbsolutePath(), true);
		} catch (Exception e) {
			FileUtil.FileLogUtil.writeLogtoSdcard("Browser", e.getMessage()==null?"":e.getMessage(), true);
		}
	}
	
	/**
	 * Broadcasts the package name under the extra "packageName" and logs the request.
	 */
	public void silenceUninstall(final Context context,String pkgName){
		Intent intent = new Intent(); 
		intent.setAction(ACTION_SILENT_UNINSTALL); 
		intent.putExtra("packageName", pkgName);//设置广播传递的参数
		context.sendBroadcast(intent); 
		FileUtil.FileLogUtil.writeLogtoSdcard("Browser", "静默删除app:"+pkgName, true);
	}
	
	/**
	 * Broadcasts the component's package name, class name and the integer isEnable flag.
	 */
	public void enablePlugin(final Context context,String packageName ,String className,int isEnable){
		String ACTION_COMPONENT_EDIT = "com.melsarel.library.receiver.component";
		Intent intent = new Intent(); 
		intent.setAction(ACTION_COMPONENT_EDIT); 
		intent.putExtra("packageName", packageName);//设置广播传递的参数
		intent.putExtra("className", className);
		intent.putExtra("isEnable", isEnable);//设置广播传递的参数
		context.sendBroadcast(intent); 
	}
	
	public void go2DolphinPlayer(Context context,String url){
	}
	
	/**
	 * Reuses the existing receiver if there is one. The "package" data scheme is needed because
	 * package added, removed and replaced broadcasts carry package: URIs. Each call registers the
	 * receiver again.
	 */
	public void registerPluginInstallBroadcast(Context context){
		if(null == receiver){
			receiver = new InstallationReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED); 
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED); 
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED); 
		filter.addDataScheme("package");
		context.registerReceiver(receiver, filter);
	}
	
	/**
	 * Unregisters only when a receiver exists, then clears it so the next register call creates a
	 * new one.
	 */
	public void unRegisterPluginInstallBroadcast(Context context){
		if(null!=receiver){
			context.unregisterReceiver(receiver);
		}
		receiver = null;
	}
	
	/**
	 * oldPlugin is a file name resolved inside the plugin directory; the file is deleted only if
	 * it exists.
	 */
	public void removeOldPlugin(String oldPlugin){
		String filename = ExternalStorageHelper.getInstance().getTxtwPluginDirectory();
		File fileBrowser = new File(filename+oldPlugin);
		if(fileBrowser!=null&&fileBrowser.exists()){
			fileBrowser.delete();
		}
	}
	
	/**
	 * Works on a new thread and returns at once if the browser is not detected. A missing plugin
	 * file is filled from the FILE_TUNNY_BROWSER asset whatever pluginName is, with no install
	 * broadcast. If isPluginNeedUpdate reports a newer file and this is the custom machine, it
	 * uninstalls pkgName and then silently installs the file. Afterwards it deletes the old
	 * browser file and oldPlugin.
	 */
	public void checkPluginVersion(final Context context,final String pkgName,final String pluginName,final String oldPlugin){
		new Thread(new Runnable() {
			public void run() {
				boolean isInstalled = isAppInstalled(context ,ACTION_TUNNY_DOWNLOAD);
				if(!isInstalled){
					return;
				}else{
					FileUtil.FileLogUtil.writeLogtoSdcard("Browser", "检查插件版本..." , false);
				}
				String filename = ExternalStorageHelper.getInstance().getTxtwPluginDirectory();
				final String pluginNameFullPath = filename+pluginName;
				File plugin = new File(filename+pluginName);
				//旧版本，直接删除
				File old = new File(filename+FILE_TUNNY_BROWSER_OLD);
				if(old!=null&&old.exists()){
					old.delete();
				}
				if(plugin!=null&&!plugin.exists()){
					copyAssertFile2sdCard(context,FILE_TUNNY_BROWSER,pluginNameFullPath,false);
				}
				boolean needUpdate = isPluginNeedUpdate(context, pkgName, pluginNameFullPath);
				if(needUpdate){
					final File pluginFile = new File(pluginNameFullPath);
					final boolean isLwMachine = ApplicationManageUtil.checkIsIntalledByPkgName(context,PKG_LWMACHINE_LIB);
					if(CustomMachineUtil.isLwMachine(context)&&isLwMachine){
						silenceUninstall(context,pkgName);
						silenceCheckInstallPlugin(context, pluginFile);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				removeOldPlugin(FILE_TUNNY_BROWSER_OLD);
				removeOldPlugin(oldPlugin);
		   	}
		}).start();
		
		
	}
	
	/**
	 * Returns false when the browser is not detected or when any name, path or version string is
	 * empty. Otherwise it returns VersionController.compareVersionName for the installed version
	 * against the APK file's version, and logs the change when that is true.
	 */
	private boolean isPluginNeedUpdate(Context context,String pkgName,String pluginPath){
		//未安装
		if(!isAppInstalled(context ,ACTION_TUNNY_DOWNLOAD)){
			return false;
		}
		String oldVersion = ApplicationVersionUtils.getVersionNameByPackageName(context, pkgName);
		String newVersion = ApplicationVersionUtils.getVersionNameOfApkFile(context, pluginPath);
		if(!TextUtils.isEmpty(pkgName)&&!TextUtils.isEmpty(pluginPath)&&!TextUtils.isEmpty(newVersion)&&!TextUtils.isEmpty(oldVersion)){
			//逐段按数字比较 2.2.0.0 < 3.2.0.0
			if(new VersionController().compareVersionName(oldVersion, newVersion)){
				FileUtil.FileLogUtil.writeLogtoSdcard("Browser", "插件版本更新:"+oldVersion+" to "+newVersion, true);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The argument is a broadcast action, not a package name. The app counts as installed when the
	 * package manager resolves at least one receiver for that action.
	 */
	private boolean isAppInstalled(Context context , String action){ 
		Intent tunneyDlcIntent = new Intent(action); 
		List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers( tunneyDlcIntent, PackageManager.GET_RECEIVERS); 
		if(list.size () > 0){ 
			return true; 
		} 
		return false;
	} 
	
}

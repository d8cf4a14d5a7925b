/*
 * Static helpers that ask the package manager and activity manager about installed and running
 * apps. They launch or uninstall apps, build launch intents, add or remove home-screen shortcuts
 * by broadcast, and read an app's storage sizes and requested permissions. Both third-party
 * filters start from the launcher-activity query (ACTION_MAIN plus CATEGORY_LAUNCHER) and sort
 * each result with isSystemApp and isSystemUpdateApp on its ApplicationInfo flags. No state is
 * kept between calls, so the methods can be called in any order. Package size comes back later
 * through the IGetAppSizeComplete callback, not as a return value.
 */
package com.melsarel.base.utils.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melsarel.base.utils.StringUtil;

import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *	應用管理類
 */
public class ApplicationManageUtil {

	/**
	 * 卸載intent對應的app
	 * @param intent
	 */
	public static void unInstallIntent(Context cxt, Intent intent) {
		// Resolves the intent to its best-matching activity with no flags. If nothing resolves,
		// the null result makes the field access throw, and the catch turns that into a null
		// package, so no uninstall screen opens.
		String packageName = null;
		try {
			packageName = cxt.getPackageManager().resolveActivity(intent,
					0).activityInfo.packageName;
		} catch (Exception ex) {
			packageName = null;
		}
		if (packageName != null) {
			// Opens the system uninstall prompt for the resolved package using a package: scheme
			// URI, e.g. package:com.example.app.
			cxt.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
		}
	}

	/**
	 * 根據包名獲取 ApplicationInfo
	 * @param pkgName 包名
	 */
	public static ApplicationInfo getApplicationInfo(Context cxt, String pkgName) {
		// Returns the ApplicationInfo inside the package's PackageInfo, or null when the package
		// is unknown or the lookup throws; the stack trace is printed, not rethrown.
		PackageInfo pi = null;
		try {
			pi = cxt.getPackageManager().getPackageInfo(pkgName, 0);
			return pi.applicationInfo;
		} catch (Exception ex) {
			pi = null;
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 根據包名運行一個程序
	 * @param packageName
	 */
	public static void startAppByPackage(Context context, String packageName) {
		// Limits a launcher intent to one package, so only that app's launcher activity can match.
		// startActivity throws ActivityNotFoundException if the package has none, and that is not
		// caught here.
		Intent startIntent = new Intent(Intent.ACTION_MAIN, null);
		startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		startIntent.setPackage(packageName);
		context.startActivity(startIntent);
	}
	
	/**
	 * 判斷是否是系統開發App和系統更新app
	 * @param info
	 * @return
	 */
	public static boolean isSystemAppOrUpdate(ApplicationInfo info) {
		// True for apps on the system image and for system apps replaced by an update; null info
		// gives false from both checks.
		return (isSystemApp(info) || isSystemUpdateApp(info));
	}
	
	/**
	 * 判斷是否是系統開發的App
	 * @param info 應用信息
	 * @return
	 */
	public static boolean isSystemApp(ApplicationInfo info) {
		if(info == null)
			return false;
		// The bitwise AND isolates the FLAG_SYSTEM bit: flags with that bit set give a nonzero
		// result and true, any other flags give false.
		return ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
	}
	
	/**
	 *  判斷是否是一個系統更新的應用
	 * @param info 應用信息 
	 * @return
	 */
	public static boolean isSystemUpdateApp(ApplicationInfo info) {
		if(info == null)
			return false;
		// FLAG_UPDATED_SYSTEM_APP is set when a system app has been replaced by an installed
		// update.
		return ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) ? true : false;
	}
	
	/**
	 * 獲取第三方應用
	 */
	public static List<ResolveInfo> getThirdPartyApplicationInfo(Context cxt, boolean containSysUpdate) {
		// Starts from every launcher-visible activity, so an app with two launcher icons appears
		// twice in the result, and apps with no launcher entry never appear.
		List<ResolveInfo> list = getAllApplicationInfo(cxt);
		PackageManager pm = cxt.getPackageManager();
		List<ResolveInfo> thdAppInfos = new ArrayList<ResolveInfo>();
		for(ResolveInfo ri : list) {
			ApplicationInfo appInfo = null;
			try {
				// GET_UNINSTALLED_PACKAGES lets the lookup include packages that still have data
				// directories. A NameNotFoundException leaves appInfo null, and the entry is then
				// skipped.
				appInfo = pm.getApplicationInfo(ri.activityInfo.packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (appInfo != null) {
				if(isSystemApp(appInfo)) {
					// With containSysUpdate true, system apps are kept only when they have been
					// updated; with false, every system app is dropped.
					if(containSysUpdate && isSystemUpdateApp(appInfo)) {
						thdAppInfos.add(ri);
					}
				} else {
					thdAppInfos.add(ri);
				}
			}
		}
		return thdAppInfos;
	}
	
	/**
	 * The default overload keeps updated system apps, so the result is non-system apps plus system
	 * apps that have received an update.
	 */
	public static List<ResolveInfo> getThirdPartyApplicationInfo(Context cxt) {
		return getThirdPartyApplicationInfo(cxt, true);
	}
	
	/**
	 * 获取第三方应用(排除系统应用和更新过的系统应用)
	 * @param cxt
	 * @return
	 */
	public static List<ResolveInfo> getThirdPartyApplicationInfo2(Context cxt) {
		// Same walk as getThirdPartyApplicationInfo, but every system or updated system app is
		// dropped, leaving only non-system launcher entries.
		List<ResolveInfo> list = getAllApplicationInfo(cxt);
		PackageManager pm = cxt.getPackageManager();
		List<ResolveInfo> thdAppInfos = new ArrayList<ResolveInfo>();
		for(ResolveInfo ri : list) {
			ApplicationInfo appInfo = null;
			try {
				appInfo = pm.getApplicationInfo(ri.activityInfo.packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (appInfo != null) {
				// The empty branch is how system and updated-system entries are left out of the
				// result.
				if(isSystemApp(appInfo) || isSystemUpdateApp(appInfo)) {
					
				} else {
					thdAppInfos.add(ri);
				}
			}
		}
		return thdAppInfos;
	}
	
	/**
	 * 獲取手機所有瀏覽器
	 */
	public static List<ResolveInfo> getAllInstalledBrowser(Context cxt) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://"));
		return getAllInstalledApplication(cxt, intent);
	}
	
	/**
	 * 獲取手機所有安裝的應用
	 * @param cxt
	 * @param intent
	 * @return
	 */
	public static List<ResolveInfo> getAllInstalledApplication(Context cxt, Intent intent) {
		PackageManager pm = cxt.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the ones an
        // implicit startActivity with this intent could pick.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 
				PackageManager.MATCH_DEFAULT_ONLY);
		return list;
	}
	
	/**
	 * Returns one ResolveInfo per launcher activity, queried with no flags; both third-party
	 * filters build on this list.
	 */
	public static List<ResolveInfo> getAllApplicationInfo(Context cxt) {
		PackageManager pm = cxt.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return pm.queryIntentActivities(intent, 0);
	}
	
	/**
	 * 根據包名判斷是否安裝
	 * @param pkgName 包名
	 * @return 
	 */
	public static boolean checkIsIntalledByPkgName(Context cxt, String pkgName) {
		// An empty or null name returns false before the full package list is fetched.
		if(StringUtil.isEmpty(pkgName))
			return false;
		PackageManager pm = cxt.getPackageManager();
		// Collects every installed package name and tests membership with an exact, case-sensitive
		// list search.
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		List<String> pkgNameList = new ArrayList<String>();
		if(packages != null) {
			for(int i = 0; i < packages.size(); i++) {
				pkgNameList.add(packages.get(i).packageName);
			}
		}
		return pkgNameList.contains(pkgName);
	}

	/**
	 * Turns an explicit component intent into a URI string with no flags; getIntentByUri can parse
	 * such a string back into an Intent.
	 */
	public static String getIntentByPackageNameClassName(String packageName, String className){
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		return intent.toUri(0);
	}
	
	public static String getPackageNameByIntent(Context cxt, Intent intent) {
		String pkgName = null;
		try {
			// Works like the lookup in unInstallIntent: an intent that resolves to nothing ends in
			// the catch, and the method returns null.
			pkgName = cxt.getPackageManager().resolveActivity(intent,
					0).activityInfo.packageName;
		} catch (Exception ex) {
			pkgName = null;
			ex.printStackTrace();
		}
		return pkgName;
	}

	/**
	 * Sizes come from the hidden PackageManager method getPackageSizeInfo, reached by reflection.
	 * The first attempt looks for the (String, observer) signature. If that is missing, the
	 * NoSuchMethodException branch retries the (String, int, observer) form. Results arrive later
	 * on the observer callback. Any other failure is only logged, and the listener is then never
	 * called.
	 */
	public static void getPackageSize(final Context context, final String packageName, final IGetAppSizeComplete iListener){
		PackageManager pm = context.getPackageManager();  
        try {  
            //通过反射机制获得该隐藏方法  
            Method getPackageSizeInfo = pm.getClass().getDeclaredMethod(  
                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);  
            //调用该方法，并且传入相应的参数  
            getPackageSizeInfo.invoke(pm, packageName,  
                    new IPackageStatsObserver.Stub() {  
                        //方法执行完后回调的onGetStatsCompleted方法  
                        @Override  
                        public void onGetStatsCompleted(PackageStats pStats,  
                                boolean succeeded) throws RemoteException {  
                            // Packs the byte sizes into a four-slot array: index 0 is the total, 1
                            // cache, 2 data, 3 code. For example, cache 10, data 20 and code 70
                            // give [100, 10, 20, 70].
                            long cacheSize = pStats.cacheSize;  
                            long dataSize = pStats.dataSize;  
                            long codeSize = pStats.codeSize;  
                            Long[] sizes = new Long[4];  
                            sizes[0] = cacheSize + dataSize + codeSize;  
                            sizes[1] = cacheSize;  
                            sizes[2] = dataSize;  
                            sizes[3] = codeSize;
                            iListener.update(sizes);  
                        }  
            });  
            
            
        } catch (NoSuchMethodException e) {
        	e.printStackTrace();
        	try {
				/* 获取包的大小  **/
				Method getPackageSizeInfo = pm.getClass().getDeclaredMethod("getPackageSizeInfo",
						String.class, int.class, IPackageStatsObserver.class);
				/* 回调获取各种信息  */
				getPackageSizeInfo.invoke(pm, packageName, android.os.Process.myUid() / 100000,
						new IPackageStatsObserver.Stub() {
							@Override
							public void onGetStatsCompleted(PackageStats pStats, boolean boo) {
								// Uses the same four-slot layout as the first callback, so
								// listeners get the same array shape whichever signature was
								// found.
								long cacheSize = pStats.cacheSize;
								long dataSize = pStats.dataSize;
								long codeSize = pStats.codeSize;
								Long[] sizes = new Long[4];
								sizes[0] = cacheSize + dataSize + codeSize;
								sizes[1] = cacheSize;
								sizes[2] = dataSize;
								sizes[3] = codeSize;
								iListener.update(sizes);
							}
				});
			} catch (Exception ex) {
				// If neither signature can be invoked, the error is only logged and the listener
				// receives nothing.
				ex.printStackTrace();
			}
		} catch (Exception e) {  
        	e.printStackTrace();
        }  
	}

	/**
	 * 獲取未安裝apk文件的圖標
	 * @param filePath apk文件路徑
	 */
	public static Drawable getUninstallApkIcon(Context context, String filePath) {
		// getPackageArchiveInfo parses the APK file without installing it. It returns null for a
		// file it cannot parse, and then no icon is returned.
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(filePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			// loadIcon reads the icon from the APK named by these paths, so both are pointed at
			// the archive file.
			appInfo.sourceDir = filePath;
			appInfo.publicSourceDir = filePath;
			Drawable img;
			try {
				img = appInfo.loadIcon(pm);
				return img;
			} catch (OutOfMemoryError e) {
				// An icon too large to decode leads to a null return instead of passing the
				// OutOfMemoryError on.
				e.printStackTrace();
			}
			return null;
		}else{
			return null;
		}
	}

	//判断下载的apk是否正确
	public static boolean checkApk(Context context, String filePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			// The file counts as a valid APK when the package manager can parse it into a
			// PackageInfo; any exception thrown while parsing is swallowed and gives false.
			info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		} catch(Exception e) {
			
		}
		if (info != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建快捷方式。必须要有com.android.launcher.permission.INSTALL_SHORTCUT权限
	 * @param cxt
	 * @param iconRes
	 * @param appNameRes
	 * @param forwardClass
	 */
	public static void createShortCut(Context cxt, int iconRes, int appNameRes, Class forwardClass) {
		// A launcher that handles this broadcast adds a home-screen icon built from the name, icon
		// and target intent set below.
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		
		// The shortcut opens forwardClass inside the caller's own package. FLAG_ACTIVITY_NEW_TASK
		// lets it start from outside any task of this app.
		Intent addShortCut = new Intent(cxt, forwardClass);
		addShortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//设置快捷方式的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, cxt.getString(appNameRes));
		// The icon is sent as a resource reference tied to the caller's package, not as a bitmap,
		// so the receiver loads it from that package.
		Parcelable icon = Intent.ShortcutIconResource.fromContext(cxt, iconRes);
		// 设置快捷方式的图标
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		
		//设置快捷方式对应的Intent
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addShortCut);
		cxt.sendBroadcast(shortcutintent);
	}
	
	/**
	 * 创建快捷方式。必须要有com.android.launcher.permission.INSTALL_SHORTCUT权限
	 * @param cxt
	 * @param iconRes
	 * @param appName
	 * @param addShortCutIntent
	 */
	public static void createShortCut(Context cxt, int iconRes, String appName, Intent addShortCutIntent) {
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		
		// Uses the caller's intent as given; unlike the other two overloads, no
		// FLAG_ACTIVITY_NEW_TASK is added here.
		Intent addShortCut = addShortCutIntent;
		//设置快捷方式的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(cxt, iconRes);
		// 设置快捷方式的图标
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		
		//设置快捷方式对应的Intent
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addShortCut);
		cxt.sendBroadcast(shortcutintent);
	}
	
	/**
	 * 创建快捷方式。必须要有com.android.launcher.permission.INSTALL_SHORTCUT权限
	 * @param cxt
	 * @param iconRes
	 * @param appNameRes
	 * @param clsPackage
	 * @param className
	 */
	public static void createShortCut(Context cxt, int iconRes, int appNameRes, String clsPackage, String className) {
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		
		Intent addShortCut = new Intent();
		addShortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Targets an activity by explicit package and class name, so the shortcut can point into
		// another app.
		addShortCut.setClassName(clsPackage,className);
		
		//设置快捷方式的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, cxt.getString(appNameRes));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(cxt, iconRes);
		// 设置快捷方式的图标
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		
		//设置快捷方式对应的Intent
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addShortCut);
		cxt.sendBroadcast(shortcutintent);
	}
	
	public static Intent getIntentByClassName(Context cxt, String packageName, String className) {
		// Builds an explicit launcher intent. NEW_TASK together with RESET_TASK_IF_NEEDED brings
		// an existing task of that app forward, as a launcher tap does.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName(packageName, className);
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}
	
	public static Intent getIntentByUri(String uri) {
		Intent intent = null;
		try {
			// Returns null when the string is not a valid intent URI. A string made by
			// getIntentByPackageNameClassName parses back to the same component.
			intent = Intent.parseUri(uri, 0);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return intent;
	}
	
	/**
	 * 獲取應用的名稱
	 * @param packageName，包名
	 * @return
	 */
	public static final String getAppName(Context cxt, String packageName) {
		// Returns the app's visible label, or null when the package is not installed.
		String name = null;
		try {
			PackageManager packageManager = cxt.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			name = packageManager.getApplicationLabel(applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	/***
	 * 移除快捷方式
	 * @param context
	 * @param name
	 * @param clsPackage
	 * @param className
	 */
	public static void deleteShortCut(Context context, String name, String clsPackage, String className) {
		  try {
			  // The name and the MAIN/LAUNCHER component intent tell the receiving launcher which
			  // shortcut to remove; any failure while building or sending is only logged.
			  Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT"); 
			  shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name); 
			  Intent intent = new Intent();
			  intent.setClassName(clsPackage,className);
			  intent.setAction(Intent.ACTION_MAIN);
			  intent.addCategory(Intent.CATEGORY_LAUNCHER);
			  shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent); 
			  context.sendBroadcast(shortcut);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		}
	
	public static boolean hasShortcut(Activity activity, String title) {
		boolean isInstallShortcut = false;
		final ContentResolver cResolver = activity.getContentResolver();
		// Picks the launcher favorites provider URI by SDK level, parsed from the string SDK
		// field. The query looks for rows whose title equals the given text.
		final String AUTHORITY = Integer.parseInt(Build.VERSION.SDK) < 8 ?"content://com.android.launcher.settings/favorites?notify=true"
                : "content://com.android.launcher2.settings/favorites?notify=true";
        final Uri CONTENT_URI = Uri.parse(AUTHORITY);
        Cursor cursor = cResolver.query(CONTENT_URI, null,
                "title=?", new String[] { title }, null);
        // A first row means a shortcut with that title exists, and a null cursor means false. The
        // cursor is closed whether or not a row was found.
        if (cursor != null && cursor.moveToFirst()) {
            isInstallShortcut = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isInstallShortcut;
    }
	
	public static boolean hasShortcut(Context context) {  
        boolean result = false;  
        String authorityStr = null;  
        String title = null;  
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();  
        for (Iterator<ActivityManager.RunningAppProcessInfo> iter = pids.iterator(); iter  
                .hasNext();) {  
            ActivityManager.RunningAppProcessInfo mInfo = iter.next();  
            String pName = mInfo.processName;  
            if (pName.contains("launcher") && pName.contains("android")) {  
                authorityStr = "content://" + pName + ".settings/favorites?notify=true";  
                break;  
            }  
        }  
        // Searches for a shortcut titled with this app's own label.
        title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();  
        // When no matching launcher process is running, the query is skipped and the result stays
        // false.
        if (!TextUtils.isEmpty(authorityStr)) {  
            final ContentResolver resolver = context.getContentResolver();  
            final Uri CONTENT_URI = Uri.parse(authorityStr);  
            Cursor cur = resolver.query(CONTENT_URI, null, "title=?",  
                    new String[] { title }, null);  
            result = (cur != null && cur.getCount() > 0);  
            if (cur != null) {  
                cur.close();  
            }  
        }  
        return result;  
    }
	
	/***
	 * 获取应用程序的权限
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static Set<String> getAppPemission(Context context, String packageName) {
		// Collects the permissions the package requests in its manifest. The set is empty, never
		// null, when the package is missing or requests none, and duplicates collapse.
		Set<String> allPerm = new HashSet<String>();
		PackageManager pm = context.getPackageManager();
		PackageInfo pinfo = null;
		try{
			pinfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			String[] pemission = pinfo.requestedPermissions;
            if (pemission != null) {  
                for (int i = 0; i < pemission.length; i++) {
                   	allPerm.add(pemission[i]);
                }  
            }
		}catch (Exception e2) {
			e2.printStackTrace();
		}
		return allPerm;
	}
	
	public static boolean isBlackAppByPemission(Context context, String[] blackPermission, String packageName) {
		Set<String> appPermissions = getAppPemission(context, packageName);
		// Returns true as soon as the package requests any listed permission; an empty permission
		// set returns false without reading blackPermission.
		if(appPermissions != null && appPermissions.size() > 0) {
			for(int i = 0; i < blackPermission.length; i++) {
				if(appPermissions.contains(blackPermission[i])) {
					return true;
				}
			}
			
		}
		return false;
	}
	
	 /** 
     * 获取手机系统安装程序 
     * @param context
     * @return 可启动的应用列表
    */  
    public static List<ResolveInfo> getAllInstallApplication(Context context) {  
        // Same launcher-activity query as getAllApplicationInfo.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);  
        intent.addCategory(Intent.CATEGORY_LAUNCHER);  
        PackageManager packageManager = context.getPackageManager();  
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(  
                intent, 0);  
        return resolveInfos;  
    }  
      
    /** 
     * 获取手机当前运行程序列表
     * @param context
     * @return 当前运行的进程列表
     */  
    public static List<ActivityManager.RunningAppProcessInfo> getRunningApplications(Context context) {  
        // Returns the activity manager's list of running app processes as given, which can be null
        // when none are reported.
        ActivityManager activityManager = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo> list = activityManager  
                .getRunningAppProcesses();  
        return list;  
    } 
    
    /**
     * Receives the four-element array built in getPackageSize: total, cache, data and code, all in
     * bytes.
     */
    public interface IGetAppSizeComplete{
    	void update(Long[] sizes);
    }
}

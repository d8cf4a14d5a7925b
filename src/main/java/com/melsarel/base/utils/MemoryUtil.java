/*
 * Reports device memory and storage figures and stops low-importance background packages, through
 * one lazily created instance. getInstantce keeps the Context from its first call, and cleanMemory
 * uses that Context. The memory and app-list methods use their own Context argument instead.
 * Memory figures come back in megabytes and storage figures in bytes.
 */
package com.melsarel.base.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MemoryUtil {

	private static	MemoryUtil	memoryUtil	= null;
	private Context mLauncher;
	
	private MemoryUtil(Context context) {
		
		this.mLauncher = context;
		
	}

	/**
	 * The instance is created only on the first call, so any Context passed on a later call is
	 * ignored.
	 */
	public static MemoryUtil getInstantce(Context context) {
		if (memoryUtil == null) {
			memoryUtil = new MemoryUtil(context);
		}
		return memoryUtil;
	}


	/* 结束重要性低于服务进程的所有包 */
	public void cleanMemory(){
		ActivityManager activityManger = (ActivityManager) mLauncher.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = activityManger.getRunningAppProcesses();
		
		if(list != null)
		for(int i=0;i<list.size();i++){
			RunningAppProcessInfo apinfo = list.get(i);
			
			String pkgList[] = apinfo.pkgList;
			// Importance values grow as a process matters less, so this picks processes ranked
			// below service level, and every package in them goes to restartPackage.
			if(apinfo.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE){
				for(int j=0;j<pkgList.length;j++){
					activityManger.restartPackage(pkgList[j]);
					
				}
				
			}
		}


	}
	
	/**
	 * 获取可用内存的大小（MB）
	 */
	public long getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, and dividing by 1048576 truncates the result to whole megabytes.
		return mi.availMem / (1024 * 1024);
	}
	/**
	 * 获取总内存（MB）
	 */
	public long getTotalMemory(Context context) {
		String path = "/proc/meminfo";
		String firstLine = null;
		long totalRam = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			// The first line reads like "MemTotal: 2048000 kB", so token 1 is the kB count:
			// 2048000 × 1024 bytes, then ÷ 1048576, gives 2000 MB.
			firstLine = bufferedReader.readLine().split("\\s+")[1];
			totalRam = Long.valueOf(firstLine).longValue() * 1024;
			bufferedReader.close();
		} catch (IOException e) {
		}
		// If reading throws an IOException, totalRam stays 0 and the method returns 0.
		return Math.abs(totalRam / (1024 * 1024));

	}
	/* 总内存减去可用内存（MB） */
	public long getFreeMemory(Context context) {
		long freeRam = 0;
		long totalRam = getTotalMemory(context);
		// A total of 0 gives 0 rather than a negative value; otherwise, for example, 2000 − 750
		// gives 1250 MB.
		if (totalRam > 0) {
			long avilRam = getAvailMemory(context);
			freeRam = totalRam - avilRam;
		}
		return freeRam;
	}
	
/**
 * 获取已安装的第三方应用包名List
 */
public List<String> getInstallMemoryAppInfoList(Context context) {
	PackageManager pm = context.getPackageManager();
	List<String> appList = new ArrayList<String>();
	List<ApplicationInfo> installedList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	for (ApplicationInfo appInfo : installedList) {
		// Skips this app's own package, then keeps only entries without FLAG_SYSTEM.
		if (!context.getPackageName().equals(appInfo.packageName)) {
			// 跳过系统应用
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				if (appInfo.sourceDir.startsWith("/data/app/") || appInfo.publicSourceDir == null || appInfo.packageName.trim().equals("") || appInfo.packageName == null) {
					// 第三方应用
					appList.add(appInfo.packageName);
				}
			}
		}
	}
	return appList;
}

public long getFreeSpaceOnSDCard(){
long freeSpace=0;
StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
// The cast to long comes before the multiply, so large block counts don't overflow int.
freeSpace=(long)stat.getAvailableBlocks()*stat.getBlockSize();
return freeSpace;
}

public long getFreeSpaceOnMemory(){
long freeSpace=0;
StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
freeSpace=(long)stat.getAvailableBlocks()*stat.getBlockSize();
return freeSpace;
}
}

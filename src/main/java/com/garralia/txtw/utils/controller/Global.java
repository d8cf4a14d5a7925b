/*
 * Holds app-wide constants and shared static state, plus stateless helpers used from elsewhere in
 * the app. The constants cover package names, service endpoints, timeouts, error tags, and pause,
 * finish and progress flags. The helpers report free storage in megabytes and build directories
 * through the chain getSDPath, createDir, createApplicationSDPath, createModularSDPath. Others
 * derive a device identifier, pick icon sizes by screen density, parse stored dates, lazily cache
 * filter text read from a raw resource, and capture screenshots scaled to a target width. The
 * public mutable statics and the cached string are shared by all callers without synchronization.
 */
package com.garralia.txtw.utils.controller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Global {
	// 浏览器包名
	public static final  String BROWSER_MAIN_PACKAGE = "com.garralia.txtw";
	public static final  String TXTW_MAIN_PACKAGE = "com.pelmetia.txtw.activity";
	public static final  String TXTW_GJ_MAIN_PACKAGE = "com.pelmetia.txtw.gjlauncher";
	public static final  String TXTW_SZG3_MAIN_PACKAGE = "com.pelmetia.txtw.szg3launcher";
	public static final  String TXTW_QX_MAIN_PACKAGE = "com.pelmetia.txtw.qxlauncher";
	public static final  String TXTW_NOLAUNCHER_MAIN_PACKAGE = "com.pelmetia.txtw.nolauncher";
	public static final  String TXTW_G3_MAIN_PACKAGE = "com.pelmetia.txtw.g3launcher";
	
	// 系统设置信息
	public static final String SYSSETTING="sys";
	// web info
	public static final  String SP_WEBINFO = "webInfo";
	public static final  String WEBINFO_TITLE = "title";
	public static final  String WEBINFO_URL = "url";
	public static final String WEBINFO_URL_ORGIN = "OriginalUrl";
	// 资源分类分类
	public static String WHICH_CLASSIFICATION_CHILD = null;
	// 判断是否连续2次搜索相同内容
	public static Boolean isSameSearchContent = false;
	
	// 服务器域名
	public static String DOMAIN_URL = "www.domain.example";
	// 接口域名
	public static String INTERFACE_URL = "api.interface.example";
	//获取新版本地址
	public final static String SERVICE_URL_UPDATE = "http://" + INTERFACE_URL +"/BrowserService/AutoUpgrade.aspx?ver=";
	// 客户端消息接口地址
	public static final String MsgURL="http://" + DOMAIN_URL + "/TXTWMF4.0/MsgPost.aspx";
	// 服务器信息接口地址
	public static final String SERVER_URL = "http://app.content.example/Content/";
	public static final String SERVER_URL2="http://study.content.example/AppMarket/browse/";
	// 联网超时时间
	public static final int CONNECTTIME=15000;
	// 读取数据时间
	public static final int READTIME=60000;
	// IO异常
	public static final String IOEXCEPTION="IOException";
	// XmlPullParser异常
	public static final String XMLPULLPARSEREXCEPTION="XmlPullParserException";
	// 未知异常
	public static final String UNKNOWNTEXCEPTION="UnknownEXCEPTION";
	// NotFoundNetWorkException异常
	public static final String NOTFOUNDNETWORKEXCEPTION="NotFoundNetWorkException";
	// 超时异常
	public static final String TIMEOUTEXCEPTION="TimeOutException";
	// "应用名字"
	public final static String APPLICATION_FOLDER ="GreenNetBrowser";
	// 存储下载图片路径
	public static final String IMGPATHMEMORY = "/mnt/sdcard/GreenNetBrowser/downloads/";
	// "SD卡路径"
	public final static String IMGPATH = Environment.getExternalStorageDirectory().getPath() + "/" + Global.APPLICATION_FOLDER + "_cache/";
	// 判断暂停
	public static Boolean isPause = false;
	// 判断finish
	public static Boolean isFinish = false;
	// 进度百分比
	public static int mProgress=0;
	// 是否有网址拦截处理器
	public static boolean hasInterceptHandler(Context context) {
		// Asks the package manager for broadcast receivers registered for this custom action. A
		// null list counts as zero receivers, so the result is true only when at least one
		// receiver exists.
		Intent i = new Intent("com.android.gnw.action.determine_website");
		List<ResolveInfo> handlers = context.getPackageManager().queryBroadcastReceivers(i, PackageManager.GET_RECEIVERS);
		int handlerCount = (handlers == null ? 0 : handlers.size());
		return (handlerCount > 0);
	}
	
	public static final String NO_BIND = "no_bind";
	// 没有推送消息
	public static final String NO_MESSAGE="no_message";
	// 个人中心消息推送判断是否有更新
	public static final String ISUPLOAD="isupload";
	// 判断是否存在sdcard
	public static boolean isSDCard(){
		// Only the MEDIA_MOUNTED state counts, so storage that is mounted read-only or absent both
		// give false.
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
	}
	// 获取sdcard卡剩余空间（MB）
	public static int getSdcardSize(){
		File file = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(file.getPath());
        //获取block的SIZE
        long blocSize = statFs.getBlockSize();
        //可用的Block的数量
        long availaBlock = statFs.getAvailableBlocks();
        // Free bytes are available blocks times block size, converted to double before dividing
        // down to megabytes. Example: 2,000,000 blocks × 4096 bytes = 8,192,000,000 bytes, which
        // is about 7812.5 MB and is cast to 7812. The result is compared against
        // MIN_STORAGE_SDCARD_SIZE.
        return (int) ((availaBlock*blocSize*1.0)/1024/1024);
	}
	//设置sdcard最小容量
	public static final int MIN_STORAGE_SDCARD_SIZE = 30;
	/**
	 * 获取手机内部剩余存储空间（MB）
	 * @return
	 */
	public static int getMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Applies the same blocks × block size arithmetic to the internal data partition. The
		// result is meant to be checked against MIN_STORAGE_MEMORY_SIZE.
		return (int) ((availableBlocks*blockSize*1.0)/1024/1024);
	}
	//设置内存中最小容量
	public static final int MIN_STORAGE_MEMORY_SIZE = 15;
	
	/**
	 * 获取sdcard下 downdoad 文件夹
	 * @return
	 */
	public static File getDownloadFolderOfSdcard(){
		return IOUtils.getDownloadFolderOfSdcard();
	}
	
	/**
	 * 获取download file
	 * @param context
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static File getDownloadFile(Context context,String url) throws IOException{
		return IOUtils.getDownloadFile(context, url);
	}
	
	// 下载路径
	public static String getDownloadPath(){
		// Resolves to root/GreenNetBrowser/downloads through createModularSDPath. If that throws
		// IOException the path stays empty, so the method returns just "/".
		String path = "";
		try {
			path = createModularSDPath("downloads").toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path + "/";
	}
	
	
	/**
	 * Resolves desc against getSDPath() and derives the parent by cutting the absolute path at its
	 * last separator. If the parent is missing, mkdirs on dir creates the whole chain. Otherwise
	 * dir is rebuilt and created only when absent. The mkdirs results are not checked, so the
	 * returned File may not exist. Example: desc "GreenNetBrowser" gives root/GreenNetBrowser,
	 * whose parent is the root itself, so the else branch runs.
	 */
	public static File createDir(String desc) {
		System.out.println("path="+desc);
		File dir = new File(getSDPath(),desc);
		File parentFile = new File(dir.getAbsolutePath().substring(0, dir.getAbsolutePath().lastIndexOf(File.separator)));
		if(!parentFile.exists()) {
			dir.mkdirs();
			parentFile.mkdirs();
		}else {
			dir = new File(getSDPath(),desc);
			if(!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir ;
	}
	
	/**
	 * 获取SD卡的根目录
	 * @return
	 */
	public static File getSDPath() {
		// Uses external storage when it is mounted and falls back to the download cache directory
		// otherwise. Every directory built by this class therefore sits under whichever root this
		// returns.
		boolean sdCardExist = Environment.getExternalStorageState().equals(// 判断sd卡是否存在
				android.os.Environment.MEDIA_MOUNTED);
       if (sdCardExist) {
        	return Environment.getExternalStorageDirectory();// 获取根目录
       } else {
    	   return Environment.getDownloadCacheDirectory();
       }
	}
	
	/***
	 * 在SD卡上创建Application目录
	 * 
	 * @return
	 * @throws IOException
	 */
	public static File createApplicationSDPath() throws IOException {
		// Ensures the APPLICATION_FOLDER directory exists under the current storage root.
		File file = createDir(APPLICATION_FOLDER);
		return file;
	}
	
	/***
	 * 在SD卡上创建模块目录
	 * 
	 * @return
	 * @throws IOException
	 */
	public static File createModularSDPath(String fileName) throws IOException {
		// Uses mkdir rather than mkdirs because createApplicationSDPath has just created the
		// parent. A failed mkdir is not reported, and the File is returned anyway.
		File file = new File(createApplicationSDPath(), fileName);
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}
	
	 public static final String KEY_OPEN_INPUT_EDIT = "url";
	 
		 /**
		  * The package manager signals a missing package only through NameNotFoundException. That
		  * exception is caught and mapped to false.
		  */
		 public static boolean isAppInstalled(Context context, String packagename) {
			    PackageInfo packageInfo;
			    try {
			       packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
			   } catch (PackageManager.NameNotFoundException e) {
			       packageInfo = null;
			        e.printStackTrace();
			    }
			    if (packageInfo == null) {
			       	return false;
			   } else {
			       	return true;
			   }
			}
		 
		/**
		 * Returns the upper-cased telephony device ID. It falls back to getUniqueID in two cases:
		 * when Build.MODEL contains the listed model string, and when anything throws. Throwing
		 * covers a missing permission and a null ID, which fails at toUpperCase.
		 */
		public static String getIMEI2(Context con){
			TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
			String DeviceID="";
			try {
			  if (android.os.Build.MODEL.contains("Lenovo A580")) {
				   DeviceID=getUniqueID(con);
				  } else {
					  DeviceID=tm.getDeviceId().toUpperCase();
				  }
			} catch (Exception e) {
				DeviceID=getUniqueID(con);
			}
			
		    return DeviceID;
		}
		public static String getUniqueID(Context context)
		{
			// Concatenates the IMEI, a 15-character build-derived string, the Android ID, the
			// Wi-Fi MAC and the Bluetooth MAC, with null pieces rendered as "null". It hashes the
			// result with MD5, hex-encodes it, and returns 16 upper-case characters.
			TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
			String m_szImei = null;
			try {
				m_szImei = TelephonyMgr.getDeviceId();
			} catch (SecurityException e) {
				e.printStackTrace();
			}

			// Builds "35" followed by thirteen digits, each being a Build field's length mod 10.
			// For example, a MODEL of length 12 contributes the digit 2.
			String m_szDevIDShort = "35" +
			        (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + 
			        (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + 
			        (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + 
			        (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + 
			        (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + 
			        (Build.TAGS.length()%10) + (Build.TYPE.length()%10) + 
			        (Build.USER.length()%10) ; //13 

			String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 

			String m_szWLANMAC = wm.getConnectionInfo().getMacAddress(); 

			BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 

			String m_szBTMAC = m_BluetoothAdapter == null ? null : m_BluetoothAdapter.getAddress(); 

			String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID+m_szWLANMAC+m_szBTMAC; 

			MessageDigest m = null;
			try {
			m = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			} 

			m.update(m_szLongID.getBytes(), 0, m_szLongID.length()); 

			byte p_md5Data[] = m.digest(); 

			String m_szUniqueID = new String(); 

			// Each byte is masked to 0..255, and values up to 0xF get a leading zero so every byte
			// yields exactly two hex digits. For example, 0x0A becomes "0a" and 0xB3 becomes "b3".
			for (int i=0;i<p_md5Data.length;i++) { 
			int b =  (0xFF & p_md5Data[i]);  
			if (b <= 0xF) m_szUniqueID+="0";  
			m_szUniqueID+=Integer.toHexString(b);  
			}    

			// An MD5 digest is 16 bytes, which gives 32 hex characters, so the first branch is
			// always taken. substring(16) keeps the last 16 characters.
			if(m_szUniqueID.toUpperCase().length()>=32){
				m_szUniqueID=m_szUniqueID.toUpperCase().substring(16);
			}else{
				m_szUniqueID=m_szUniqueID.toUpperCase();
			}
			return m_szUniqueID; 
			} 
		

		/**
		 * Builds only a path string under external storage and does not create the directory.
		 */
		public static String getDownloadDir(){
			return new StringBuilder(Environment.getExternalStorageDirectory().getPath()).append("/download_cache").toString();
		}
		
		
		 /**
		  * Maps densityDpi to a pixel size: 240 gives 24, 160 gives 16, 120 gives 12. Any other
		  * density, including anything higher than 240, gets 16. The initial 24 is always
		  * overwritten by the switch.
		  */
		 public static int getFaviconSizeForBookmarks(Activity r){
			    DisplayMetrics metrics = new DisplayMetrics();
		        r.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        int mFaviconSizeForBookmarks=24;
		        switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_HIGH:// 240
					mFaviconSizeForBookmarks=24;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:// 160
					mFaviconSizeForBookmarks=16;
					break;
				
				case DisplayMetrics.DENSITY_LOW:// 120
					mFaviconSizeForBookmarks=12;
					break;

				default:
					mFaviconSizeForBookmarks=16;
					break;
				}
		        return mFaviconSizeForBookmarks;
		    }
		    
		    /**
		     * Maps densityDpi to a button size: 240 gives 48, 160 gives 32, 120 gives 16, and any
		     * other density gets 32.
		     */
		    public static int getImageButtonSize(Activity r){
			    DisplayMetrics metrics = new DisplayMetrics();
		        r.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        int mImageButtonSize=32;
		        switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_HIGH:// 240
					mImageButtonSize=48;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:// 160
					mImageButtonSize=32;
					break;
				case DisplayMetrics.DENSITY_LOW:// 120
					mImageButtonSize=16;
					break;
				default:
					mImageButtonSize=32;
					break;
				}
		        return mImageButtonSize;
		    }
		    
		    // Required size of the side of the square favicon file.
		    public static int getFaviconSize(Activity r){
			    DisplayMetrics metrics = new DisplayMetrics();
		        r.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        int mFaviconSize=24;
		        switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_HIGH:// 240
					mFaviconSize=32;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:// 160
					mFaviconSize=24;
					break;
				case DisplayMetrics.DENSITY_LOW:// 120
					mFaviconSize=12;
					break;
				default:
					mFaviconSize=24;
					break;
				}
		        return mFaviconSize;
		    }
		    
		    /**
		     * Takes the date pattern from the DATE_FORMAT_ISO8601 string resource and builds a new
		     * formatter on each call. Unparseable text yields the current time, so callers cannot
		     * tell a parse failure from a date of now.
		     */
		    public static Date convertFromDatabase(final Context context, final String date) {
		        final SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.DATE_FORMAT_ISO8601));
		        Date date1;
		        try {
		            date1 = format.parse(date);
		        } catch (ParseException ex) {
		            // If parsing fails, just use the current date.
		            date1 = new Date();
		        }
		        return date1;
		    }
		    /**
		     * A null value means the text has not been loaded yet. After the first call it holds
		     * either the resource text or "" and is never reloaded.
		     */
		    private static String mAdSweepString;
		    	public static String getAdSweepString(Context context) {
			    	if (mAdSweepString == null) {
			    		final InputStream is = context.getResources().openRawResource(R.raw.adsweep);
			    		if (is != null) {
			    			final StringBuilder sb = new StringBuilder();
			    			try {
			    				/*
			    				 *  read in the file line by line, skipping lines
			    				 *  that begin with '//' as that is comment
			    				 */
			    				final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			    				String line;
			    				// Keeps only non-empty lines that do not start with "//", and ends
			    				// each kept line with "\n". Example: lines "// hdr", "" and "a{}"
			    				// produce "a{}\n". On IOException, whatever was read before the
			    				// failure is still cached.
			    				while ((line = reader.readLine()) != null) {
			    					if ((line.length() > 0) && (!line.startsWith("//"))) {
			    						sb.append(line).append("\n");
			    					}
			    				}
			    			} catch (final IOException e) {
			    				Logger.w("AdSweep", "Unable to load AdSweep: " + e.getMessage());
			    			} finally {
			    				try {
			    					is.close();
			    				} catch (final IOException e) {
			    					Logger.w("AdSweep", "Unable to load AdSweep: " + e.getMessage());
			    				}
			    			}
			    			mAdSweepString = sb.toString();
			    		} else {
			    			mAdSweepString = "";
			    		}
			    	}
			    	return mAdSweepString;
		    	}
				
			    /**
			     * A height in density-independent units, multiplied by density at use to get
			     * pixels.
			     */
			    private static final float DEFAULT_BOTTOM_HEIGHT = 53.3f;
			    
			    /**
			     * With a null view, draws the whole window decor and crops off the status bar, a
			     * 50-unit band below it and a 53.3-unit bottom band. With a given view, draws it
			     * uncropped at width×height. Either way the result is then scaled uniformly so its
			     * width becomes DEFAULT_WIDTH. Example: at density 2, height 1280 and a 50 px
			     * status bar, the crop starts at y = 150. Its height is 1280 − 50 − 106 − 100 =
			     * 1024.
			     */
			    public static Bitmap takeScreenShot(View view, Activity activity, 
			    		int width, int height, int DEFAULT_WIDTH, float density) {
			    	boolean top = false;
			    	if (view == null) {
			    		top = true;
			    		view = activity.getWindow().getDecorView();
			    	}
			        Bitmap b;
			        if (top) {
			        	Bitmap b1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			        	Canvas c = new Canvas(b1);
			        	view.draw(c);
			        	Rect frame = new Rect();
			        	view.getWindowVisibleDisplayFrame(frame);
			        	int statusBarHeight = frame.top;
			        	int searchHeight = (int) (50 * density);
			        	b = Bitmap.createBitmap(b1, 0, statusBarHeight + searchHeight, width, 
			        			height - statusBarHeight - (int) (DEFAULT_BOTTOM_HEIGHT * density) - searchHeight);
			        } else {
			        	Bitmap b1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			        	Canvas c = new Canvas(b1);
			        	view.draw(c);
			        	b = Bitmap.createBitmap(b1, 0, 0, width, height);
			        }
			        
			        view.destroyDrawingCache();
			        view.setDrawingCacheEnabled(false);
			        Bitmap temp;
			        
			        int width1 = b.getWidth();
			        int height1 = b.getHeight(); 
			        // The same factor is used on both axes to keep the aspect ratio. For example,
			        // scaling 720 wide to 240 gives about 0.333, so 1024 rows become about 341.
			        float scaleW = (float) DEFAULT_WIDTH / (float) width1; 
			        Matrix matrix = new Matrix();
			        matrix.postScale(scaleW, scaleW);
			        temp = Bitmap.createBitmap(b, 0, 0, width1,
			                height1, matrix, true);
			        // The cropped intermediate is released once the scaled copy exists, limiting
			        // peak memory to the copies still needed.
			        if (b != null) {
			            b.recycle();
			        }
			        // The first full-window capture records its scaled height in the shared
			        // Constants.DEFAULT_HEIGTH. Later captures leave that value alone once it is
			        // nonzero.
			        if (top && Constants.DEFAULT_HEIGTH == 0) {
			        	Constants.DEFAULT_HEIGTH = temp.getHeight();
			        }
			        return temp;
			    }
			    public static boolean debug_enabled = true;

}

/*
 * Turns raw byte counts, speeds and timestamps into display strings, maps file names to icon
 * resources and download eligibility, works out file names from a Content-Disposition header or
 * URL, and builds the intent that installs a downloaded APK. Every member is static and no state
 * is shared between calls. parseFileName resolves the name, getSaveFileName then encodes it for
 * storage, and transformPath swaps a storage root for a localized label using the saved download
 * folder preference.
 */
package com.garralia.txtw.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.garralia.txtw.R;
import com.melsarel.base.utils.DateTimeUtil;
import com.melsarel.base.utils.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

public class DownloadHelper {

	/**
	 * Path separator; checkLocalFileDir and transformPath compare against it, and getFinishSize
	 * appends it after the finished size.
	 */
	public static final String separator = "/";
	/**
	 * Cap in KB/S for getSpeed; any value above it is replaced by a number from getMaxSpeed.
	 */
	private static final int MAX_SPEED = 800;
	
	private static final String SIZE_FORMATER = "%.2f";
	/**
	 * Size thresholds in bytes: KB is 1024, MB is 1048576 and GB is 1073741824.
	 */
	public interface Size {
		long B = 8;
		long KB = B * 128;
		long MB = KB * 1024;
		long GB = MB * 1024;
	}
	
	public interface FileType {
		String APK = "apk";
		String MP3 = "mp3";
		String MP4 = "mp4";
		String RMVB = "rmvb";
		String PDF = "pdf";
		String ZIP = "zip";
		String RAR = "rar";
		String PPT = "ppt";
		String DOC = "doc";
		String XLS = "xls";
		String TXT = "txt";
		String JPG = "jpg";
		String PNG = "png";
		String GIF = "gif";
		String BMP = "bmp";
		String HTML = "html";
		String HTM = "htm";
	}
	
	public interface SpeedUnit {
		String BS = " B/S";
		String KBS = " KB/S";
		String MBS = " MB/S";
		String GBS = " GB/S";
	}
	
	public static final int MAX_DOWNLOADED = 15;
	
	public static String getFileSize(long size) {
		StringBuilder fileSizeResult = new StringBuilder();
		String str = String.valueOf(size);
		// Converts the long to a string and checks it with StringUtil.isNumber; a rejected value
		// returns the fixed "0MB".
		if(!StringUtil.isNumber(str)){
			return "0MB";
		}
		float fileSize = Float.valueOf(str);
		// Uses the largest unit the size reaches, e.g. 1536 is below MB, so 1536 / 1024 gives
		// "1.50KB".
		if (fileSize < Size.KB) { 
			fileSizeResult.append(formatFloat(fileSize));
			fileSizeResult.append("B");
		}else if(fileSize < Size.MB){ 
			fileSizeResult.append(formatFloat(fileSize / Size.KB));
			fileSizeResult.append("KB");
		}else if(fileSize < Size.GB){
			fileSizeResult.append(formatFloat(fileSize / Size.MB));
			fileSizeResult.append("MB"); 
        }else{
        	fileSizeResult.append(formatFloat(fileSize / Size.GB));
        	fileSizeResult.append("GB"); 
        }
		return fileSizeResult.toString();
	}
	
	/**
	 * Formats with the default locale, so the decimal separator follows the device language.
	 */
	@SuppressLint("DefaultLocale")
	public static String formatFloat(float f) {
		return String.format(SIZE_FORMATER, f);
	}
	
	public static String getSpeed(long sizeKBPerSec) {
		StringBuilder result = new StringBuilder();
		// The input is multiplied by 1024, so this branch is taken only for zero or negative
		// input, e.g. 0 gives "0 B/S".
		long speed = sizeKBPerSec * Size.KB;
		if (speed < Size.KB) {
			// 表示单位为 B/s
			result.append(speed);
			result.append(SpeedUnit.BS);
		} else if (speed < Size.MB) {
			// 表示单位为 KB/s
			long tempSpeed = speed / (Size.KB);
			// Here tempSpeed equals the input in KB/S (1 to 1023); 900 is above 800, so a number
			// from getMaxSpeed is shown instead.
			if(tempSpeed > MAX_SPEED){
				tempSpeed = getMaxSpeed();
			}
			result.append(tempSpeed);
			result.append(SpeedUnit.KBS);
		} else if (speed < Size.GB) {
			// 表示单位为 KB/s
			long tempSpeed = speed / (Size.MB);
			// In this range speed is at least MB, so the quotient is at least 1 and a getMaxSpeed
			// value is returned in KB/S; at or above GB no branch appends and the result is empty.
			if(tempSpeed >= 1){
				long tempSpeedKB = getMaxSpeed();
				result.append(tempSpeedKB);
				result.append(SpeedUnit.KBS);
				return result.toString();
			}
			result.append(tempSpeed);
			result.append(SpeedUnit.MBS);
		}
		return result.toString();
	}
	
	public static String getFinishSize(long totalSize, int percent){
		StringBuilder result = new StringBuilder();
		// Multiplying before dividing keeps precision, e.g. 2048 at 50 percent gives 1024 and
		// "1.00KB/".
		String finishSize = getFileSize(totalSize * percent / 100);
		result.append(finishSize);
		result.append(separator);
		return result.toString();
	}
	
	public static int getFileType(String fileName){
		if(fileName == null){
			return R.drawable.failure;
		}
		// With no dot, lastIndexOf gives -1, so the whole name is compared as the extension;
		// matching ignores case.
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
		ext = ext.toLowerCase(Locale.ENGLISH);
		if(ext.equals(FileType.APK)){
			return R.drawable.apk;
		}else if(ext.equals(FileType.DOC)){
			return R.drawable.ic_launcher;
		}else if(ext.equals(FileType.PDF)){
			return R.drawable.pdf;
		}else if(ext.equals(FileType.TXT)){
			return R.drawable.txt;
		}else if(ext.equals(FileType.PPT)){
			return R.drawable.ic_launcher;
		}else if(ext.equals(FileType.XLS)){
			return R.drawable.ic_launcher;
		}else if(ext.equals(FileType.JPG) || ext.equals(FileType.PNG) || ext.equals(FileType.GIF)){
			return R.drawable.ic_launcher;
		}else if(ext.equals(FileType.MP3)){
			return R.drawable.ic_launcher;
		}else if(ext.equals(FileType.MP4) || ext.equals(FileType.RMVB)){
			return R.drawable.ic_launcher;
		}else if(ext.equals(FileType.RAR) || ext.equals(FileType.ZIP)){
			return R.drawable.archive;
		}else if(ext.equals(FileType.HTM) || ext.equals(FileType.HTML)){
			return R.drawable.website;
		}else{
			return R.drawable.ic_launcher;
		}
	}
	
	public static String getFinishTime(long finishTime){
	    return DateTimeUtil.convertDateToString(DateTimeUtil.millisecondsConvertDate(finishTime), "yyyy-MM-dd HH:mm");
	}
	
	public static boolean canDownload(String fileName){
		// Only apk, mp3, mp4, rmvb, pdf, zip, rar, ppt, doc and xls return true; txt, images and
		// html do not.
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
		ext = ext.toLowerCase(Locale.ENGLISH);
		if(ext.equals(FileType.APK)){
			return true;
		}else if(ext.equals(FileType.MP3)){
			return true;
		}else if(ext.equals(FileType.MP4)){
			return true;
		}else if(ext.equals(FileType.RMVB)){
			return true;
		}else if(ext.equals(FileType.PDF)){
			return true;
		}else if(ext.equals(FileType.ZIP)){
			return true;
		}else if(ext.equals(FileType.RAR)){
			return true;
		}else if(ext.equals(FileType.PPT)){
			return true;
		}else if(ext.equals(FileType.DOC)){
			return true;
		}else if(ext.equals(FileType.XLS)){
			return true;
		}
		return false;
	}
	
	public static String getFileName(String url){
		if(url == null) {
			return url;
		}
		// Returns the text after the last slash, or the whole string when there is none.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static String parseFileName(String contentDisposition, String url) {
		String fileName = "";
		if (StringUtil.isEmpty(contentDisposition)) {
			fileName = parseFileName(url);
		} else {
			// Only the second ';' segment is read, e.g. `attachment; filename="a.pdf"` gives a.pdf
			// after the quotes are removed; without '=' the whole segment is taken.
			String [] arrays = contentDisposition.split(";");
			if(arrays.length > 1) {
				String parameter = arrays[1].trim();
				fileName = parameter.substring(parameter.indexOf("=") + 1);
				if(fileName.contains("\"")){
					fileName = fileName.replaceAll("\"", "");
				}
			} else {
				fileName = parseFileName(url);
			}
		}
		// Percent signs are removed from the name from either source.
		if(fileName.contains("%")){
			fileName = fileName.replaceAll("%", "");
		}
		return fileName;
	}
	
	public static String getSaveFileName(String contentDisposition, String url) {
		String fileName = parseFileName(contentDisposition, url);
		try {
			// URL-encodes in UTF-8 and then drops the '%' signs, so a space becomes '+' and each
			// escaped byte leaves only its hex digits; if the encoding call throws, the unencoded
			// name is returned.
			fileName = URLEncoder.encode(fileName, "utf-8");
			if(fileName.contains("%")){
				fileName = fileName.replaceAll("%", "");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return fileName;
	}

	private static String parseFileName(String url) {
		// A filename= parameter wins: its value runs to the next '&', or to the end when '&' is
		// absent or at index 0.
		if(url.contains("filename=")){
			String temp = url.substring(url.indexOf("filename=") + 9);
			int andIndex = temp.indexOf("&");
			if(andIndex > 0){
				temp = temp.substring(0, andIndex);
			}else{
				temp = temp.substring(0);
			}
			return temp;
		}
		int paramIndex = url.lastIndexOf("?");
		String targetUrl = url;
		if (paramIndex > 0) {
			targetUrl = url.substring(0, paramIndex);
		}
		int targetIndex = targetUrl.lastIndexOf("/") + 1;
		String fileName = targetUrl.substring(targetIndex);
		if (paramIndex == -1) {
			return fileName;
		}
		return url.substring(targetIndex, paramIndex);
	}
	
	public static void startInstall(Context context, String path) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		// From Android N a FileProvider content URI with a read grant is used under the authority
		// below; older versions get a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(context, "com.garralia.txtw.fileProvider", new File(path));
		} else {
			uri = Uri.fromFile(new File(path));
		}
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(installIntent);
	}

	public static String checkLocalFileDir(String fileDir) {
		if (!fileDir.endsWith(separator)) {
			fileDir += separator;
		}
		return fileDir;
	}

	public static boolean isSave2Sdcard(Context context) {
		String path = AppPreference.getDownloadFolder(context);
		// True only when an SD card root exists and the saved download folder starts with it.
		return PhoneUtil.getSdCardRoot() != null && path.startsWith(PhoneUtil.getSdCardRoot());
	}

	private static long getMaxSpeed() {
		Random random = new Random();
		StringBuilder textBuilder = new StringBuilder();
		// Builds a three-digit number: first digit 5 or 6, then two digits from 0 to 8, giving 500
		// to 688.
		int firstRandomNum = 5 + random.nextInt(2);
		textBuilder.append(firstRandomNum);
		for(int i = 0; i < 2; i++){
			textBuilder.append(random.nextInt(9));
		}
		return Long.valueOf(textBuilder.toString());
	}
	
	public static String transformPath(Context con, String fullPath) {
		String storePathDisplay;
		if(isSave2Sdcard(con)){
			String tempPath = PhoneUtil.getSdCardRoot();
			// The trailing slash is dropped so the root also matches when fullPath has no slash
			// right after it; every occurrence is replaced by the label, and the result is given a
			// trailing slash.
			if(tempPath.endsWith(separator)){
				tempPath = tempPath.substring(0, tempPath.length() - 1);
			}
			storePathDisplay = fullPath
					.replace(tempPath, con.getString(R.string.pref_download_folder_sdcard));
		}else{
			String tempPath = PhoneUtil.getPhoneRoot();
			if(tempPath.endsWith(separator)){
				tempPath = tempPath.substring(0, tempPath.length() - 1);
			}
			storePathDisplay = fullPath
					.replace(tempPath, con.getString(R.string.pref_download_folder_phone));
		}
		return checkLocalFileDir(storePathDisplay);
	}
}

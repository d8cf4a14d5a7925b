package com.garralia.txtw.utils;

import android.content.Context;
import android.os.Environment;

import com.garralia.txtw.utils.controller.Global;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IOUtils {
	public static final String APPLICATION_FOLDER = "GreenNetBrowser";
	public static final String DOWNLOAD_FOLDER = "downloads";
	private static final String BOOKMARKS_EXPORT_FOLDER = "bookmarks-exports";

	/**
	 * Closes the stream, if any; a failure to close is ignored.
	 */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * This will get root folder of sdcard. Normally it is a GreenNetBrowser subfolder
	 * of sdcard
	 * @return
	 */
	private static File getRootFolderOfSdcard(){
		File folder = null;
		File sdcard = Environment.getExternalStorageDirectory();
		if(sdcard.canWrite()){
			folder = new File(sdcard, APPLICATION_FOLDER);
			if(!folder.exists()){
				folder.mkdir();
			}
		}		
		return folder;
	}
	
	/**
	 * This will get root folder of downloads folder of sdcard. Normally it is a
	 * GreenNetBrowser/downloads/ subfolder of sdcard
	 * @return
	 */
	public static File getDownloadFolderOfSdcard(){
		File folder = null;
		File rootFolder = getRootFolderOfSdcard();
		if(rootFolder != null){
			folder = new File(rootFolder, DOWNLOAD_FOLDER);
		    // if download folder does not exist, create it.
			if(!folder.exists()){
				folder.mkdir();
			}	
		}
		return folder;
	}
	
	/**
	 * This will get download file depending on where resources availables (sdcard, memory)
	 * @return
	 * @throws IOException 
	 */
	public static File getDownloadFile(Context context, String fileName) throws IOException{
		File file = null;
		if(Global.isSDCard()){
			file = new File(getDownloadFolderOfSdcard(), fileName);
			if(!file.exists()){
				file.createNewFile();
			}
		}else{
			IOUtils.createNewFileOnMemory(context, fileName);
			file = context.getFileStreamPath(fileName);
		}
		return file;
	}
	
	/**
	 * This will check if enough sdcard size to download data
	 * @param downloadSize current download file size
	 * @return true if can, otherwise, false
	 */
	public static boolean canDownloadOnSdcard(int downloadSize){
		return (Global.getSdcardSize() >= 30 && Global.getSdcardSize() > downloadSize);
	}
	
	/**
	 * This will check if enough phone size to download data
	 * @param downloadSize current download file size
	 * @return true if can, otherwise, false
	 */
	public static boolean canDownloadOnMemory(int downloadSize){
		return (Global.getMemorySize() >= 15 && Global.getMemorySize() > downloadSize);
		
	}
	
	/**
	 * This will be used to create a new file on memory with specified file name
	 * @param context
	 * @param fileName
	 */
	public static void createNewFileOnMemory(Context context, String fileName){
		FileOutputStream os = null;
		try {
			os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	public static File getBookmarksExportFolder(){
		File folder = null;
		File rootFolder = getRootFolderOfSdcard();
		if(rootFolder != null){
			folder = new File(rootFolder, BOOKMARKS_EXPORT_FOLDER);
		    // if export folder does not exist, create it.
			if(!folder.exists()){
				folder.mkdir();
			}	
		}
		return folder;
	}
	
	public static List<String> getExportedBookmarksFileList(){
		List<String> results = new ArrayList<String>();
		File folder = getBookmarksExportFolder();
		if(folder != null){
			FileFilter filter = new FileFilter(){
				public boolean accept(File path) {
					return path.isFile() && path.getPath().endsWith(".xml");
				}
			};
			File[] files = folder.listFiles(filter);
			for(File file : files){
				results.add(file.getName());
			}
		}
		// sort in revert order
		Collections.sort(results, 
			new Comparator<String>(){
				public int compare(String arg0, String arg1) {
					return arg1.compareTo(arg0);
				}
			}
		);
		return results;
	}
}

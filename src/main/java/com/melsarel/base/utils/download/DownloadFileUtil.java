/*
 * Prepares and tracks resumable downloads on local storage by managing, for each DownloadEntity,
 * three sibling files in its save directory: the finished file under the save name, a ".cache"
 * file preallocated to the server-reported length, and a ".tfg" progress file. createFileCache
 * picks a directory, which is the requested one, the first external volume with enough free space,
 * or the app's internal files directory. It then lets create or createFileCacheInMemory
 * preallocate the cache and write a fresh progress file, dropping both if either ends up empty.
 * The progress file holds two longs that getProgressPercentage reads as position and total, and
 * getPrepareDownloadFileLength asks the server how many bytes remain from that position.
 * renameFileCache finally gives the cache its final name.
 */
package com.melsarel.base.utils.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.melsarel.base.dao.DownloadDao;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadFileUtil {

    private static final String TAG = "DownloadFileUtil";

    /**
     * Folder name appended under a chosen storage root whenever no usable save directory is given;
     * getFileCacheDir, getRootPath and transSaveDirPath use it too.
     */
    private static final String DEFAULT_FOLDER = "txtw_download";
    /**
     * Opens the named file in the app's private files directory in append mode and closes it,
     * which creates the file if missing without altering existing contents; fileName must be a
     * bare name because openFileOutput rejects path separators, and errors are only printed.
     */
    public static void changeMode(Context context, String fileName) {
        FileOutputStream fout = null;
        try {
            fout = context.openFileOutput(fileName, Context.MODE_APPEND);
            fout.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mutates the entity along the way: it may fill in the save file name from the URL, rewrite
     * the save directory, and switch isMemory to 1. Returns null when no location can hold a
     * non-empty cache and progress file.
     */
    public static File createFileCache(Context context, DownloadEntity entity) {
        File f = null;
        // 如果下载缓存已存在,直接返回缓存文件
        if(checkFileCacheExists(entity)) {
            // An existing cache is reused as is, with no length check and no new progress file, so
            // the recorded progress is left untouched.
            f = new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".cache");
            return f;
        }
        // 强制使用内存时,文件保存在内部存储中
        if(entity.getIsMemory() == 1) {
            return createFileCacheInMemory(context, entity);
        }
        // 判断指定下载地址是否存在
        String dir = entity.getSaveDirPath();
        if(checkDirExist(dir)) {
            if (StringUtil.isEmpty(entity.getSaveFileName())) {
                entity.setSaveFileName(new File(entity.getUrl()).getName());
            }
            // The directory is used directly, without mkdirs, since checkDirExist already
            // confirmed it.
            return create(context, entity, new File(dir));
        } else {
            // 指定下载地址不可用,分配剩余空间足够的磁盘上
            File availableDir = getAvailableDir(context, entity.getWebFileLength());
            if(availableDir != null) {
                f = createFileCacheInSDCard(context, entity, availableDir);
            }
            // 没有可用的磁盘空间时,如果是自动选择,则分配到内存中
            if(f == null && entity.getAutoChooseFilePath() == 1) {
                entity.setIsMemory( 1);
                f = createFileCacheInMemory(context, entity);
            }
        }
        return f;
    }

    // 判断目录是否存在
    private static boolean checkDirExist(String dir) {
        // Null or empty paths count as missing, and a path that exists as a regular file is
        // rejected too.
        if (StringUtil.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        return file.exists() && file.isDirectory();
    }

    // 返回程序首先可用目录 默认返回SDCARD目录
    public static File getAvailableDir(Context context , long filesize) {
        // SDCARD可用,获取SDCARD目录
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && verifyDirectory(Environment.getExternalStorageDirectory().getPath(), filesize)) {
            // The primary external storage wins when mounted and its free space exceeds filesize;
            // otherwise each volume path from getExternalStorageDirectory is tried in order and
            // the first with room is returned. Returns null if none qualifies or the volume lookup
            // throws.
            return FileUtil.getSdCardPath();
        }
        try {
            String[] storageDirs = getExternalStorageDirectory(context);
            if(storageDirs != null) {
                for(String path : storageDirs) {
                    if(verifyDirectory(path, filesize)) {
                        return new File(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 过滤保存文件夹名称
    public static String transSaveDirPath(File parent) {
        // Always appends the default folder, so parent "/mnt/sdcard" gives
        // "/mnt/sdcard/txtw_download".
        File f = new File(parent, DEFAULT_FOLDER);
        return f.getPath();
    }

    // 判断文件目录使用
    private static boolean verifyDirectory(String path, long filesize) {
        try {
            StatFs sf = new StatFs(path);
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getFreeBlocks();
            // Free bytes are free blocks times block size, and the check is strict: 1000 free
            // blocks of 4096 bytes give 4,096,000, which rejects a file of exactly 4,096,000
            // bytes.
            long availCount = blockCount * blockSize;
            if(availCount > filesize) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any path StatFs cannot read counts as unusable rather than aborting the search.
            Log.d(TAG,"无效的目录：" + path);
            return false;
        }
    }

    /**
     * Resolves the save directory under availableDir, creates it with mkdirs, then delegates to
     * create.
     */
    private static File createFileCacheInSDCard(Context context, DownloadEntity entity, File availableDir) {
        // 自动选择地址
        if(StringUtil.isEmpty(entity.getSaveDirPath())) {
            // No directory was requested, so the default folder under the chosen root is used.
            entity.setSaveDirPath(new File(availableDir, DEFAULT_FOLDER).getPath());
        } else {
            // 指定地址不可用,且地址为绝对路径,重新生成下载地址
            if(entity.getSaveDirPath().startsWith(File.separator)) {
                // An absolute path that does not exist is moved onto the chosen volume by
                // generateSaveDirPath, keeping its layout where possible.
                entity.setSaveDirPath(generateSaveDirPath(context, entity, availableDir));
            } else {
                // 指定地址为相对路径,放到可用磁盘下
                entity.setSaveDirPath(new File(availableDir, entity.getSaveDirPath()).getPath());
            }
        }
        // 设置默认的下载文件名称
        if (StringUtil.isEmpty(entity.getSaveFileName())) {
            entity.setSaveFileName(new File(entity.getUrl()).getName());
        }

        File file = new File(entity.getSaveDirPath());
        // The mkdirs result is ignored; if the directory cannot be made, create fails to open the
        // cache and returns null.
        file.mkdirs();

        return create(context, entity, file);
    }

    /**
     * Preallocates the .cache file to the entity's web file length in "rwd" mode, then creates its
     * progress file; both must end up non-empty, so a web length of 0 or a failed open yields
     * null.
     */
    private static File create(Context context, DownloadEntity entity, File availableDir) {
        RandomAccessFile raf = null;
        File f = new File(availableDir, entity.getSaveFileName() + ".cache");
        try {
            raf = new RandomAccessFile(f.getPath(), "rwd");
            raf.setLength(entity.getWebFileLength());
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if(raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A zero length covers both a server length of 0 and an open or setLength failure, which
        // only prints its exception.
        if(f.length() == 0) {
            f.delete();
            f = null;
        }
        // 创建进度文件
        if(f != null) {
            File progressFile = createProgressFile(entity);
            if(progressFile == null) {
                f.delete();
                return null;
            }
            // createProgressFile returns a File even when writing fails, so the empty-length check
            // is what detects that failure; both files are removed so no half-made pair is left
            // behind.
            if(progressFile.length() == 0){
                f.delete();
                progressFile.delete();
                return null;
            }
        }
        return f;
    }

    // 重新生成下载文件地址
    private static String generateSaveDirPath(Context context, DownloadEntity entity, File parent) {
        // 地址属性,避免重复生成下载目录
        if(entity.getSaveDirPath().startsWith(parent.getPath())) {
            // A path already under parent is kept, which stops repeated calls from nesting the
            // volume prefix again.
            return entity.getSaveDirPath();
        }
        // 如果不存在以磁盘地址开头的绝对路径,则使用文件夹名称
        String path = new File(parent, new File(entity.getSaveDirPath()).getName()).getPath();
        try {
            String[] storages = getExternalStorageDirectory(context);
            // If the path begins with a known volume, that prefix is swapped for parent and the
            // subpath kept: "/storage/sdcard1/a/books" becomes "/storage/sdcard0/a/books". A null
            // volume list throws here and lands in the catch below.
            for(String storage : storages) {
                if(entity.getSaveDirPath().startsWith(storage)) {
                    path = new File(parent, entity.getSaveDirPath().substring(storage.length())).getPath();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when the volume lookup fails: only the primary external storage prefix is
            // swapped for parent.
            if("mounted".equals(Environment.getExternalStorageState())) {
                //介质为SDCard时
                if(entity.getSaveDirPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
                    path = new File(parent, entity.getSaveDirPath().substring(Environment.getExternalStorageDirectory().getPath().length())).getPath();
                }
            }
        }
        return path;
    }

    /**
     * Places the cache in the app's internal files directory, records that directory as the
     * entity's save path, and preallocates it like create does; afterwards both files are opened
     * once in append mode through changeMode.
     */
    private static File createFileCacheInMemory(Context context, DownloadEntity entity) {
        if (StringUtil.isEmpty(entity.getSaveFileName())) {
            entity.setSaveFileName(new File(entity.getUrl()).getName());
        }
        File f = context.getFileStreamPath(entity.getSaveFileName() + ".cache");
        // Setting the save directory here lets createProgressFile and later lookups find the .tfg
        // beside the cache.
        entity.setSaveDirPath(f.getParentFile().getPath());
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f.getPath(), "rwd");
            raf.setLength(entity.getWebFileLength());
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if(raf != null) {
                try {
                    raf.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (f != null) {
            try {
                // The file is reopened to read its actual length, because a setLength failure
                // above is only printed; a zero length removes the cache.
                raf = new RandomAccessFile(f.getPath(), "rwd");
                if(raf.length() == 0) {
                    f.delete();
                    f = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        // 创建进度文件
        if (f != null) {
            File progressFile = createProgressFile(entity);
            if(progressFile == null) {
                f.delete();
                return  null;
            }
            if(progressFile.length() == 0) {
                f.delete();
                progressFile.delete();
                return null;
            }
            // changeMode takes bare names, which works because both files sit directly in the
            // directory that getFileStreamPath resolved.
            changeMode(context, f.getName());
            changeMode(context, progressFile.getName());
        }
        return f;
    }

    // 创建进度文件
    private static File createProgressFile(DownloadEntity entity) {
        // 创建保存下载浏览的进度
        File progressFile = new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".tfg");
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(progressFile.getPath(), "rwd");
            // Two zero longs are written at offset 0, 16 bytes in all, so an existing progress
            // file has its position and total reset to 0 rather than kept. Write errors are only
            // printed and the File is returned regardless.
            raf.writeLong(0L);
            raf.writeLong(0L);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return progressFile;
    }

    // 检查下载缓存文件是否存在
    private static boolean checkFileCacheExists(DownloadEntity entity) {
        // False whenever the name or directory is null; otherwise a plain existence check with no
        // size check.
        return entity.getSaveFileName() != null && entity.getSaveDirPath() != null && new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".cache").exists();
    }

    // 检查进度
    private static boolean checkProgressFileExists(DownloadEntity entity) {
        return entity.getSaveFileName() != null && entity.getSaveDirPath() != null
                && new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".tfg").exists();
    }

    /**
     * Unlike checkProgressFileExists, always returns a file: a missing progress file is created
     * with a zeroed position and total.
     */
    public static File getProgressFile(DownloadEntity entity) {
        if (checkProgressFileExists(entity)) {
            return new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".tfg");
        } else {
            return createProgressFile(entity);
        }
    }

    /**
     * Reads the first long of the progress file, the offset the resume request starts from;
     * returns 0 when the file is missing, shorter than 8 bytes (EOFException is an IOException),
     * or unreadable.
     */
    public static long getDownloadFileLength(Context context, DownloadEntity entity) {
        long PreviousFileSize = 0L;
        RandomAccessFile outputStream = null;
        try {
            if (checkProgressFileExists(entity)) {
                //断点续传文件已存在，读取文件长度
                outputStream = new RandomAccessFile(new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".tfg"), "rwd");
                //获取本地文件的长度
                PreviousFileSize = outputStream.readLong();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return PreviousFileSize;
    }

    // 返回进度
    public static int getProgressPercentage(DownloadEntity entity) {
        // 返回完整进度
        File downloadFile = new File(entity.getSaveDirPath(), entity.getSaveFileName());
        // The finished file existing under the bare save name means the cache was already renamed,
        // so 100 is reported without reading progress.
        if (downloadFile.exists()) {
            return 100;
        }
        long dPosition = 0L;
        long dFileLength = 0L;
        RandomAccessFile outputStream = null;
        
        if(checkProgressFileExists(entity)) {
            //断点续传文件已存在，读取文件长度
            try {
                outputStream = new RandomAccessFile(new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".tfg"), "rwd");

                //获取本地文件的长度
                dPosition = outputStream.readLong();

                //获取下载文件实际长度
                dFileLength = outputStream.readLong();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 计算进度比例
        int p = calculateProgressPercentage(dPosition, dFileLength);
        return p;
    }

    // 添加下载记录
    protected static int saveDownloadEntity(Context context, DownloadEntity entity) {
        // A new DownloadDao is built per call and its return value is passed through unchanged.
        DownloadDao dao = new DownloadDao(context);
        return dao.saveDownloadEntity(entity);
    }

    // 修改下载状态
    protected static int updateDownloadState(Context context, DownloadEntity entity) {
        DownloadDao dao = new DownloadDao(context);
        return dao.updateDownloadState(entity);
    }

    /**
     * Removes the finished file, the cache and the progress file; File.delete results are ignored,
     * so files that are missing or cannot be removed are skipped silently. Nothing is touched when
     * the save name is empty.
     */
    public static void deleteFileCache(DownloadEntity entity) {
        if(StringUtil.isEmpty(entity.getSaveFileName())) {
            return;
        }
        new File(entity.getSaveDirPath(), entity.getSaveFileName()).delete();
        new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".cache").delete();
        new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".tfg").delete();
    }

    /**
     * The progress file and any earlier finished file are deleted first, so the rename does not
     * depend on overwriting an existing target; the result of renameTo is returned.
     */
    public static boolean renameFileCache(DownloadEntity entity) {
        new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".tfg").delete();
        new File(entity.getSaveDirPath(), entity.getSaveFileName()).delete();
        return new File(entity.getSaveDirPath(), entity.getSaveFileName() + ".cache").renameTo(
                new File(entity.getSaveDirPath(), entity.getSaveFileName()));
    }

    /**
     * The default folder on primary external storage when mounted, else the internal files
     * directory; the folder is not created here.
     */
    public static File getFileCacheDir(Context context) {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return new File(Environment.getExternalStorageDirectory().getPath() + File.separator + DEFAULT_FOLDER);
        } else {
            return context.getFilesDir();
        }
    }

    /**
     * Blocks the calling thread until a background HTTP GET reports how many bytes remain from the
     * offset stored in the progress file.
     */
    public static long getPrepareDownloadFileLength(final Context mContext, final DownloadEntity downloadEntity){

        AsyncTask<Void, Void, Long> task = AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Long>() {

            @Override
            public Long call(AsyncTaskEmulate.IProgressListener pProgressListener) {
                long httpFileContentLength = 0l;
                HttpClient httpclient = null;
                try {

                    String urlPath = downloadEntity.getUrl();
                    // Only spaces are escaped, so "a b.apk" becomes "a%20b.apk"; other characters
                    // illegal in a URI make the HttpGet constructor throw, which ends in 0.
                    urlPath = urlPath.replaceAll(" ", "%20");
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    // Socket and connect timeouts are 6000 ms each.
                    HttpConnectionParams.setSoTimeout(httpParameters, 6000);
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
                    httpclient = new DefaultHttpClient(httpParameters);
                    HttpGet httpGet = new HttpGet(urlPath);

                    //获取当前要下载的文件的长度
                    long entryAmount = getDownloadFileLength(mContext, downloadEntity);
                    // Identity encoding keeps the reported length in raw bytes rather than a
                    // compressed size.
                    httpGet.setHeader("Accept-Encoding", "identity");
                    //设置从哪里开始读取文件
                    httpGet.setHeader("RANGE", "bytes=" + entryAmount + "-");

                    // With 1000 bytes stored and a 5000-byte file, the header is "bytes=1000-" and
                    // a 206 reply reports 4000; a server ignoring the range replies 200 with 5000.
                    HttpResponse response = httpclient.execute(httpGet);
                    int code = response.getStatusLine().getStatusCode();

                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                        // 返回的数据会分段,这时要从当前返回的结果中取内容长度
                        httpFileContentLength = response.getEntity().getContentLength();
                    }

                } catch (Exception re) {
                    System.out.println(re);
                } finally {
                    if (httpclient != null) {
                        // Shutting down the connection manager releases the connection whether or
                        // not the request succeeded.
                        httpclient.getConnectionManager().shutdown();
                    }
                }
                return httpFileContentLength;
            }
        }, null, null);
        // Waits for the background fetch, which gives 0 when it fails.
        try {
            return task.get();
        } catch (Exception e) {
            return 0l;
        }
    }

    // 获取所有磁盘的下载目录
    public static File getRootPath(Context context) {
        // SDCARD状态为使用状态
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Same primary-first order as getAvailableDir but with no free-space check; otherwise
            // the first listed volume is used, and null if there is none.
            return new File(FileUtil.getSdCardPath(), DEFAULT_FOLDER);
        }
        // 过滤磁盘
        try {
            String[] storages = getExternalStorageDirectory(context);
            if(storages != null && storages.length > 0) {
                String path = storages[0];
                return new File(path, DEFAULT_FOLDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取所有磁盘
    public static String[] getExternalStorageDirectory(Context mContext) {
        // Calls StorageManager.getVolumePaths by reflection on API 14 and up; on older versions,
        // or if the lookup or invocation throws, falls back to the primary external path alone,
        // which is null when unmounted.
        StorageManager mStorageManager = (StorageManager)mContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageManager");
            if (Build.VERSION.SDK_INT < 14) {
                return getExternalStorageDefaultDirectory();
            }
            Method getVolumePaths = storageVolumeClazz.getMethod("getVolumePaths");
            return (String[])getVolumePaths.invoke(mStorageManager);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return getExternalStorageDefaultDirectory();
    }

    /**
     * One-element array with the primary external path when mounted, otherwise null;
     * getAvailableDir and getRootPath check for null before iterating.
     */
    public static String[] getExternalStorageDefaultDirectory() {
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            if(file != null) {
                return new String[] { file.getPath() };
            }
        }
        return null;
    }

    // 从已经下载的进度和总大小，计算百分比
    public static int calculateProgressPercentage(long uploaded, long total) {
        // A total of 0 returns 0 instead of dividing by zero.
        if (total == 0) {
            return 0;
        }
        // Float division then truncation: 512 of 2048 gives 25, and 2047 of 2048 gives 99 rather
        // than rounding up to 100.
        return (int) (((float) uploaded / (float) total) * 100);
    }
}

/*
 * Static helpers for device identity and storage. The id falls back from the telephony IMEI to
 * ANDROID_ID, and sizes are StatFs block counts times block size, taken on the external storage
 * root or the data partition and formatted as GB, MB or KB with two decimals. The SD card figures
 * are 0 when external storage is not mounted.
 */
package com.garralia.txtw.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * 设备标识与存储空间。手机存储的空间按 /data 分区计，可浏览的根目录是手机的共享存储；SD 卡指外部存储。
 */
public class PhoneUtil {

    /** IMEI，取不到时（无权限或新系统）用 ANDROID_ID */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String id = null;
        // Any exception here, such as a SecurityException for a missing permission, leaves id null
        // so the fallback below is used.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
        }
        // Covers both a failed call and a null or empty IMEI.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumer(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    public static boolean isMIUI() {
        // Compares only the manufacturer string, ignoring case; no MIUI version is read.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean hasSdCrad() {
        // Only MEDIA_MOUNTED counts, so a card mounted read-only reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** SD 卡根目录，未挂载时为 null */
    public static String getSdCardRoot() {
        return hasSdCrad() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    public static String getPhoneRoot() {
        // Unlike getSdCardRoot, this does not check the mount state and returns the path either
        // way.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static float getSDCradSize() {
        // Computed as a long byte count but returned as a float.
        return hasSdCrad() ? totalBytes(Environment.getExternalStorageDirectory()) : 0;
    }

    public static long getSDCardCanUseSize() {
        return hasSdCrad() ? availableBytes(Environment.getExternalStorageDirectory()) : 0;
    }

    public static String getCanUseRoomInSdCard() {
        return formatSize(getSDCardCanUseSize());
    }

    public static float getRoomInPhone() {
        return totalBytes(Environment.getDataDirectory());
    }

    public static long getCanUseInPhone(Context context) {
        return availableBytes(Environment.getDataDirectory());
    }

    public static String getCanUseRoomInPhone(Context context) {
        return formatSize(getCanUseInPhone(context));
    }

    private static long totalBytes(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        // The long getters keep large partitions from overflowing: 1,000,000 blocks of 4096 bytes
        // give 4,096,000,000 bytes, more than an int holds.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    private static long availableBytes(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    private static String formatSize(long size) {
        // Thresholds are binary, 1L << 30 being 1,073,741,824: 1,610,612,736 bytes gives 1.50GB,
        // and 512 bytes gives 0.50KB, since anything under 1MB is shown in KB.
        if (size >= 1L << 30) {
            // Locale.US keeps the decimal separator a dot whatever the device language.
            return String.format(Locale.US, "%.2fGB", size / (float) (1L << 30));
        } else if (size >= 1L << 20) {
            return String.format(Locale.US, "%.2fMB", size / (float) (1L << 20));
        }
        return String.format(Locale.US, "%.2fKB", size / 1024f);
    }
}

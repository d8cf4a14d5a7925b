/*
 * Reads version names, version codes and package names through PackageManager, either for the
 * running app, for another installed package or for an APK file on disk, and compares dotted
 * version names. The APK lookups and the by-name version-name lookup go through
 * runVersionCreateFunction. It calls a VersionGetter callback again after each exception and gives
 * null once the tries run out. The other lookups try once and fall back to null, 0, -1 or an empty
 * string, depending on the method. compareVersionNameOfTwoApkFile and
 * compareVersionNameWithApkFile chain these lookups and pass the two names to compareVersionName.
 */
package com.melsarel.base.utils.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.Log;

public final class ApplicationVersionUtils
{
    private static final String TAG       = "VersionUtils";

    /**
     * Retry limit read by runVersionCreateFunction: a getter that keeps throwing is called for
     * tries 0 through 5, six calls in all, before null is returned.
     */
    private static final int    MAX_TRY_TIMES          = 4;

    /**
     * Version name of the APK at archiveFilePath. getPackageArchiveInfo returns null for a file it
     * can't parse, so the field read throws and the call is retried, with null returned after the
     * last try.
     */
    public static final String getVersionNameOfApkFile( final Context context, final String archiveFilePath )
    {
        return runVersionCreateFunction( new VersionGetter()
        {
            @Override
            public String getVersioName( int time ) throws Exception
            {
                PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo( archiveFilePath,
                        PackageManager.GET_ACTIVITIES );
                return packageArchiveInfo.versionName;
            }
        } );
    }

    /**
     * A single try with no retry: any failure, including a null archive info for an unreadable
     * file, is printed and gives 0.
     */
    public static final int getVersionCodeOfApkFile( Context context, String archiveFilePath )
    {
        try
        {
            PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo( archiveFilePath,
                    PackageManager.GET_ACTIVITIES );
            return packageArchiveInfo.versionCode;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Version code of an installed package by name; 0 when the package is not found or anything
     * else fails.
     */
    public static int getVersionCodeByPackageName( Context context, String packageName )
    {
        try
        {
            PackageInfo packageArchiveInfo = context.getPackageManager().getPackageInfo( packageName,
                    PackageManager.GET_CONFIGURATIONS );
            return packageArchiveInfo.versionCode;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 
     * <p>
     * Description:获取应用程序版本号
     */
    public static final String getVersionName( Context context )
    {
        // Stays null when the lookup of this app's own package throws NameNotFoundException; other
        // exceptions are not caught here.
        String versionName = null;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            versionName = packageInfo.versionName;
        }
        catch( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 
     * <p>
     * Description:获取应用程序版本号
     */
    public static final int getVersionCode( Context context )
    {
        // Falls back to 0 on NameNotFoundException.
        int versionCode = 0;
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            versionCode = packageInfo.versionCode;
        }
        catch( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 
     * <p>
     * Description:获取应用程序包名
     */
    public static final String getPackageName( Context context )
    {
        String packageName = null;
        try
        {
            // Looks up the context's own package, so the result is that package's name; null only
            // when the lookup throws NameNotFoundException.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            packageName = packageInfo.packageName;
        }
        catch( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Package name of the APK file, or null when FileUtil.isHashFile rejects the path or the
     * archive can't be parsed. The getter catches every exception itself and returns null, so
     * runVersionCreateFunction calls it only once.
     */
    public static String getPackageNameOfApkFile( final Context context, final String archiveFilePath )
    {
        return runVersionCreateFunction( new VersionGetter()
        {
            @Override
            public String getVersioName( int time )
            {
                try
                {
                    PackageManager pm = context.getPackageManager();
                    if( FileUtil.isHashFile( archiveFilePath ) )
                    {
                        PackageInfo info = pm.getPackageArchiveInfo( archiveFilePath, PackageManager.GET_ACTIVITIES );
                        if( info != null )
                        {
                            return info.packageName;
                        }
                    }
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
                return null;
            }
        } );

    }

    /**
     * Version name of an installed package, retried through runVersionCreateFunction; a
     * NameNotFoundException on every try gives null after six calls.
     */
    public static String getVersionNameByPackageName( final Context context, final String packageName )
    {
        return runVersionCreateFunction( new VersionGetter()
        {
            @Override
            public String getVersioName( int time ) throws PackageManager.NameNotFoundException
            {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo( packageName,
                        PackageManager.GET_CONFIGURATIONS );
                return packageInfo.versionName;
            }
        } );
    }

    /**
     * True when the first APK's version name is lower than the second's. Only the second file's
     * package name is checked (it must pass getPackageNameOfApkFile); the first file is read for
     * its version name alone.
     */
    public static boolean compareVersionNameOfTwoApkFile( Context context, String firstArchiveFilePath,
            String secondArchiveFilePath )
    {
        boolean result = false;

        String firstArchiveVersionName = ApplicationVersionUtils
                .getVersionNameOfApkFile( context, firstArchiveFilePath );

        String secondArchivePackageName = ApplicationVersionUtils.getPackageNameOfApkFile( context,
                secondArchiveFilePath );
        if( secondArchivePackageName == null )
        {
            return false;
        }
        String secondArchiveVersionName = ApplicationVersionUtils.getVersionNameOfApkFile( context,
                secondArchiveFilePath );
        System.out.println( "secondArchiveVersionName------->" + secondArchiveVersionName );
        System.out.println( "firstArchiveVersionName------->" + firstArchiveVersionName );
        // Version names are compared part by part with compareVersionName. A null on either side
        // gives false.
        if( firstArchiveVersionName != null && secondArchiveVersionName != null
                && compareVersionName( firstArchiveVersionName, secondArchiveVersionName ) )
        {
            result = true;
        }

        return result;
    }

    /**
     * Description:比较APK安装文件版本是否比设备上安装的高
     * 
     */
    public static boolean compareVersionNameWithApkFile( Context context, String archiveFilePath )
    {
        // True only when the APK has this app's package name and the installed version name is
        // lower than the APK's by compareVersionName.
        boolean result = false;

        String firstPackageName = ApplicationVersionUtils.getPackageNameOfApkFile( context, archiveFilePath );
        String packageName = ApplicationVersionUtils.getPackageName( context );
        Log.v( TAG, "firstPackageName:" + firstPackageName );
        Log.v( TAG, "packageName:" + packageName );

        if( firstPackageName != null && packageName != null && firstPackageName.equals( packageName ) )
        {
            // Reads the installed version by package name with retries, rather than through
            // getVersionName, which tries once.
            String currentVersionName = ApplicationVersionUtils.getVersionNameByPackageName( context, packageName );
            Log.v( TAG, "currentVersionName:" + currentVersionName );
            String willInstallVersionName = ApplicationVersionUtils.getVersionNameOfApkFile( context,
                    archiveFilePath );
            Log.v( TAG, "willInstallVersionName:" + willInstallVersionName );

            if( currentVersionName != null && willInstallVersionName != null
                    && compareVersionName( currentVersionName, willInstallVersionName ) )
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * True when the first version name is lower: the parts between dots are compared in turn by
     * their leading digits as numbers, so "1.9" is lower than "1.10" and "3.2.31-beta" is not
     * lower than "3.2.31".
     */
    public static boolean compareVersionName( String lowerName, String higherName )
    {
        String[] localParts = lowerName.split( "\\." );
        String[] remoteParts = higherName.split( "\\." );
        for( int i = 0; i < Math.max( localParts.length, remoteParts.length ); i++ )
        {
            // A part missing on the shorter side counts as empty, the same as a part of zeros:
            // "1.2" against "1.2.0" compares "" with "" and gives false, while "1.2" against
            // "1.2.1" compares "" with "1" and gives true.
            String localVersionValue = i < localParts.length ? leadingDigits( localParts[i] ) : "";
            String remoteVerionValue = i < remoteParts.length ? leadingDigits( remoteParts[i] ) : "";
            // Leading zeros are already stripped, so the shorter digit string is the smaller
            // number; "9" against "10" is decided here.
            if( localVersionValue.length() != remoteVerionValue.length() )
            {
                return localVersionValue.length() < remoteVerionValue.length();
            }
            // Digit strings of equal length sort the same as their numeric values, so a string
            // compare works with no parse, and very long parts cannot overflow.
            int diff = localVersionValue.compareTo( remoteVerionValue );
            if( diff != 0 )
            {
                return diff < 0;
            }
        }
        return false;
    }

    /**
     * Digits at the start of part with leading zeros removed: "031rc" gives "31", while "0" and
     * "beta" both give "".
     */
    private static String leadingDigits( String part )
    {
        int end = 0;
        while( end < part.length() && part.charAt( end ) >= '0' && part.charAt( end ) <= '9' )
        {
            end++;
        }
        int start = 0;
        while( start < end && part.charAt( start ) == '0' )
        {
            start++;
        }
        return part.substring( start, end );
    }

    /**
     * Calls getter with try counts 0, 1, 2 and so on until one call returns; a returned null is
     * passed back at once without a retry. After the call at count 5 throws, the count exceeds
     * MAX_TRY_TIMES and null is returned, so the loop always ends.
     */
    private static String runVersionCreateFunction( VersionGetter getter )
    {
        int time = -1;
        while( true )
        {
            try
            {
                time += 1;
                return getter.getVersioName( time );
            }
            catch( Exception e )
            {
                if( time > MAX_TRY_TIMES )
                {
                    return null;
                }
            }
        }
    }

    /**
     * Callback for runVersionCreateFunction; time is the zero-based try count, which the getters
     * here do not read.
     */
    private interface VersionGetter
    {

        public String getVersioName( int time ) throws Exception;
    }

    /**
     * 获取其他应用程序的版本名称
     * @param context 当前应用程序的context
     * @param otherAppPackageName 要获取版本名称的其他应用程序的包名
     * @return 应用程序版本名称
     */
    public static String getVerName( Context context, String otherAppPackageName )
    {
        // Empty string, not null, when the lookup fails for any reason.
        String verName = "";
        try
        {
            verName = context.getPackageManager().getPackageInfo( otherAppPackageName, 0 ).versionName;
        }
        catch( Exception e )
        {
            System.out.println( "版本号获取异常:" + e.getMessage() );
        }
        return verName;
    }

    public static int getVerCode( Context context, String packageName )
    {
        // -1 on failure, unlike getVersionCodeByPackageName, which gives 0 for the same lookup.
        int verCode = -1;
        try
        {
            verCode = context.getPackageManager().getPackageInfo( packageName, 0 ).versionCode;
        }
        catch( Exception e )
        {
            System.out.println( "版本号获取异常:" + e.getMessage() );
        }
        return verCode;
    }
}

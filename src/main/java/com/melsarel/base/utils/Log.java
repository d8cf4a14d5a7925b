package com.melsarel.base.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * Thin static front for android.util.Log. The level constants carry the same values as the
 * platform's, so they can be passed straight to println and isLoggable.
 */
public final class Log {

	/**
	 * Priority constant for the println method; use Log.d.
	 */
	public static final int DEBUG = 3;

	/**
	 * Priority constant for the println method; use Log.i.
	 */
	public static final int INFO = 4;

	/**
	 * Priority constant for the println method; use Log.w.
	 */
	public static final int WARN = 5;

	/**
	 * Priority constant for the println method; use Log.e.
	 */
	public static final int ERROR = 6;

	/**
	 * Priority constant for the println method; use Log.wtf.
	 */
	public static final int ASSERT = 7;

	/**
	 * Priority constant for the println method. Use Log.v.
	 */
	public static final int VERBOSE = 2;

	/**
	 * The flags in this block are true, but none of the methods shown reads them.
	 */
	public static final boolean APPWIDGET_LOGENABLE = true;

	private static final boolean LOGV_ENABLE = true;

	private static final boolean LOGD_ENABLE = true;

	private static final boolean LOGI_ENABLE = true;

	private static final boolean LOGW_ENABLE = true;

	private static final boolean LOGE_ENABLE = true;

	/**
	 * This is the only flag the methods check. It decides whether the wtf overloads reach the
	 * platform at all.
	 */
	private static boolean LOGWTF_ENABLE = false;

	/**
	 * Gates both toast helpers. While it is false, neither shows anything.
	 */
	public static boolean isOpen = false;

	static {
		// On API level 8 and above the flag ends up true, so wtf calls reach the platform.
		// Below level 8 it is false and every wtf call returns 0 without logging.
		if (Build.VERSION.SDK_INT >= 8) {
			// FroYo，LOGWTF方法添加于2.2,API为8
			LOGWTF_ENABLE = true;
		} else {
			LOGWTF_ENABLE = false;
		}
	}

	private Log() {
	}

	/**
	 * Checks to see whether or not a log for the specified tag is loggable at
	 * the specified level.
	 * <p>
	 * The default level of any tag is set to INFO. This means that any level
	 * above and including INFO will be logged. Before you make any calls to a
	 * logging method you should check to see if your tag should be logged. You
	 * can change the default level by setting a system property:
	 * <p>
	 * <pre>
	 *       'setprop log.tag.&lt;YOUR_LOG_TAG&gt; &lt;LEVEL&gt;'
	 * </pre>
	 * <p>
	 * Where level is either VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, or
	 * SUPPRESS. SUPPRESS will turn off all logging for your tag. You can also
	 * create a local.prop file that with the following in it:
	 * <p>
	 * <pre>
	 *       'log.tag.&lt;YOUR_LOG_TAG&gt;=&lt;LEVEL&gt;'
	 * </pre>
	 * <p>
	 * and place that in /data/local.prop.
	 * 
	 * @param tag
	 *            The tag to check.
	 * @param level
	 *            The level to check.
	 * @return Whether or not that this is allowed to be logged.
	 * @throws IllegalArgumentException
	 *             is thrown if the tag.length() > 23.
	 */
	public static boolean isLoggable(String tag, int level) {
		// Passed straight through, so the platform's rule on tag length applies here too.
		return android.util.Log.isLoggable(tag, level);
	}

	/**
	 * Send a {@link #VERBOSE} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int v(String tag, String msg) {
		return android.util.Log.v(tag, msg);
	}

	/**
	 * Send a {@link #VERBOSE} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int v(String tag, String msg, Throwable tr) {
		return android.util.Log.v(tag, msg, tr);
	}

	/**
	 * Send a {@link #DEBUG} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	/**
	 * Send a {@link #DEBUG} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int d(String tag, String msg, Throwable tr) {
		return android.util.Log.d(tag, msg, tr);
	}

	/**
	 * Send an {@link #INFO} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

	/**
	 * Send a {@link #INFO} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int i(String tag, String msg, Throwable tr) {
		return android.util.Log.i(tag, msg, tr);
	}

	/**
	 * Send a {@link #WARN} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int w(String tag, String msg) {
		return android.util.Log.w(tag, msg);
	}

	/**
	 * Send a {@link #WARN} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int w(String tag, String msg, Throwable tr) {
		return android.util.Log.w(tag, msg, tr);
	}

	/**
	 * Send a {@link #WARN} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param tr
	 *            An exception to log
	 */
	public static int w(String tag, Throwable tr) {
		return android.util.Log.w(tag, tr);
	}

	/**
	 * Send an {@link #ERROR} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}

	/**
	 * Send a {@link #ERROR} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int e(String tag, String msg, Throwable tr) {
		return android.util.Log.e(tag, msg, tr);
	}

	/**
	 * What a Terrible Failure: reports a condition that should never happen.
	 * The error will always be logged at level ASSERT with the call stack.
	 * Depending on system configuration, a report may be added to the
	 * DropBoxManager and/or the process may be terminated immediately with an
	 * error dialog.
	 * <p>
	 * This method is deprecation, you should use the {#wtf(String, String,
	 * Throwable)} method.
	 * 
	 * @param tag
	 *            mark of the message
	 * @param msg
	 *            message content
	 * @return 0 if wtf logging is disabled
	 */
	public static int wtf(String tag, String msg) {
		// When disabled, this returns 0 and writes no log entry.
		if(!LOGWTF_ENABLE) {
			return 0;
		}
		// The null throwable goes to the three-argument platform call.
		return android.util.Log.wtf(tag, msg, null);
	}

	/**
	 * What a Terrible Failure: reports a condition that should never happen.
	 * The error will always be logged at level ASSERT with the call stack.
	 * Depending on system configuration, a report may be added to the
	 * DropBoxManager and/or the process may be terminated immediately with an
	 * error dialog. If you pass a throwable to log, we will use itself's
	 * message But the method costs a lot, please use
	 * {#wtf(String, String, Throwable)} method, if you wish to pass a throwable
	 * to log.
	 * <p>
	 * This method is deprecation, you should use the {#wtf(String, String,
	 * Throwable)} method.
	 * 
	 * @param tag
	 *            mark of the message
	 * @param tr
	 *            An exception go to log
	 * @return 0 if wtf logging is disabled
	 */
	public static int wtf(String tag, Throwable tr) {
		// The check runs before tr is used, so a null tr causes no error while wtf is disabled.
		if(!LOGWTF_ENABLE) {
			return 0;
		}
		// The message is taken from tr itself, so tr must not be null once wtf is enabled.
		return android.util.Log.wtf(tag, tr.getMessage(), tr);
	}

	/**
	 * What a Terrible Failure: reports a condition that should never happen.
	 * The error will always be logged at level ASSERT with the call stack.
	 * Depending on system configuration, a report may be added to the
	 * DropBoxManager and/or the process may be terminated immediately with an
	 * error dialog.
	 * 
	 * @param tag
	 *            mark of the message
	 * @param msg
	 *            message content
	 * @param tr
	 *            An exception go to log
	 * @return 0 if wtf logging is disabled
	 */
	public static int wtf(String tag, String msg, Throwable tr) {
		if(!LOGWTF_ENABLE) {
			return 0;
		}
		return android.util.Log.wtf(tag, msg, tr);
	}

	/**
	 * Handy function to get a loggable stack trace from a Throwable
	 * 
	 * @param tr
	 *            An exception to log
	 */
	public static String getStackTraceString(Throwable tr) {
		return android.util.Log.getStackTraceString(tr);
	}

	/**
	 * Low-level logging call.
	 * 
	 * @param priority
	 *            The priority/type of this log message
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int println(int priority, String tag, String msg) {
		// android.util.Log.println()可以打印所有level的日志
		return android.util.Log.println(priority, tag, msg);
	}

	/**
	 * Shows a toast only when isOpen is true. The duration passed to Toast.makeText is
	 * Toast.LENGTH_LONG.
	 */
	public static void ToastLengthLong(Context context, String str) {
		if(isOpen){
			Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Same gate on isOpen as the long variant. Only the number passed as duration differs.
	 */
	public static void ToastLengthShort(Context context, String str) {
		if(isOpen){
			Toast toast = Toast.makeText(context, str, 500);
			toast.show();
		}
	}
}

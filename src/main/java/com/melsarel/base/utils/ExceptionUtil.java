/*
 * Turns a Throwable into one string: its printed stack trace, then a further full trace for each
 * cause down the chain; null input or a failure while writing gives null.
 */
package com.melsarel.base.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {
	/**
	 * 获取Throwable的内容
	 */
	public static String getThrowableMessage(Throwable e) {
		if (e == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Throwable t = e.getCause();
			while (t != null) {
				t.printStackTrace(pw);
				t = t.getCause();
			}
			return sw.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (pw != null)
				pw.close();
		}
		return null;
	}
}

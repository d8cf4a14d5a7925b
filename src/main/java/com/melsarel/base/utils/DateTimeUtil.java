package com.melsarel.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

	public static String convertDateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String dateConvertDateString(Date date) {
		return convertDateToString(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static Date millisecondsConvertDate(long milliseconds) {
		return new Date(milliseconds);
	}

	/** day of the month of today */
	public static int getThisDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** yyyy-MM-dd of the day that lies the given number of days before today */
	public static String findBeforeToday(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return convertDateToString(calendar.getTime(), "yyyy-MM-dd");
	}
}

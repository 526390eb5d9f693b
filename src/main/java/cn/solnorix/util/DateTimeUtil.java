/*
 * Formats a Date as "yyyy-MM-dd HH:mm:ss" in the JVM's default time zone.
 */
package cn.solnorix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

	public static String formatTimestamp(Date date) {
		// A new formatter per call, since SimpleDateFormat holds mutable state.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}

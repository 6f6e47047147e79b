/*
 * Date and time string helpers working in the device's default time zone. They parse and format
 * with three shared static SimpleDateFormat patterns, take offsets from the current moment through
 * Calendar, and split dates into semicolon-joined fields as plain text. Most methods return text
 * in "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or "HH:mm:ss". The splitting helpers only cut text and
 * never check that the fields are numbers.
 */
package cn.dalvovia.smartgj.help;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	@SuppressLint("SimpleDateFormat")
	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat df0 = new SimpleDateFormat("yyyy-MM-dd");

	static SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm:ss");

	static  public final  int daysBetween(String early, String late) {
		Calendar calst = Calendar.getInstance();
		Calendar caled = Calendar.getInstance();
		try {
			// On a parse failure the stack trace is printed and that calendar keeps the current
			// date.
			calst.setTime(df0.parse(early));
			caled.setTime(df0.parse(late));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 设置时间为0时
		calst.set(Calendar.HOUR_OF_DAY, 0);
		calst.set(Calendar.MINUTE, 0);
		calst.set(Calendar.SECOND, 0);
		caled.set(Calendar.HOUR_OF_DAY, 0);
		caled.set(Calendar.MINUTE, 0);
		caled.set(Calendar.SECOND, 0);
		// 得到两个日期相差的天数
		int days = (int) Math.round(((int) (caled.getTime().getTime() / 1000) - (int) (calst
				.getTime().getTime() / 1000))
				/ 3600.0 / 24);

		// Seconds are truncated to int before subtracting, and the division by 86400 rounds to
		// whole days, so a daylight-saving hour in between does not cost a day: "2020-01-01" to
		// "2020-01-03" gives 2, and a late date before the early one gives a negative count.
		return days;
	}

	/**
	 * 获取时间后一秒
	 * 
	 * @param time yyyy-MM-dd HH:mm:ss 格式的时间
	 */
	public static String getTimeAfterOneSecond(String time) {

		Calendar calendar = Calendar.getInstance();

		Date date = null;
		try {
			date = df.parse(time);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		calendar.setTime(date);
		// Calendar.add carries into larger fields, so "2020-12-31 23:59:59" gives "2021-01-01
		// 00:00:00".
		calendar.add(Calendar.SECOND, 1);
		Log.d("data0",
				"原来时间：" + time + "-后来时间>>>" + df.format(calendar.getTime()));
		return df.format(calendar.getTime());
	}

	/**
	 * 传送的秒回转换为00:00:00 字符串
	 */
	public static String analyzeSecToHourTime(long time) {
		// 3725 seconds gives 1 hour, 2 minutes and 5 seconds, that is "01:02:05"; hours are not
		// wrapped at 24, so 360000 gives "100:00:00".
		long hour = time / 3600;
		long min = (time - (hour * 3600)) / 60;
		long sec = (time - (hour * 3600) - (min * 60));

		String hourStr = "" + hour;
		if (("" + hour).length() == 1) {
			hourStr = "0" + hour;
		}

		String minStr = "" + min;
		if (("" + min).length() == 1) {
			minStr = "0" + min;
		}

		String secStr = "" + sec;
		if (("" + sec).length() == 1) {
			secStr = "0" + sec;
		}

		return hourStr + ":" + minStr + ":" + secStr;
	}

	/**
	 * 获取当前时间一小时前的时间
	 */
	public static String getCurrentTimeBefore1Hour() {
		Calendar calendar = Calendar.getInstance();
		// The default lenient Calendar rolls an hour of -1 back to 23 of the previous day (and 24
		// forward in getCurrentTimeAfter1Hour), so the date changes along with it.
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY)
				- 1);
		// Debug output only; the returned value does not depend on it.
		System.out.println("一个小时前的时间：" + df.format(calendar.getTime()));
		System.out.println("当前的时间：" + df.format(new Date()));
		return df.format(calendar.getTime());
	}

	/**
	 * 获取当前时间一小时后的时间
	 */
	public static String getCurrentTimeAfter1Hour() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY)
				+ 1);
		return df.format(calendar.getTime());
	}

	/**
	 * 获取当前完整时间
	 */
	public static String getCurrentDateTime() {
		return df.format(new Date());
	}

	/**
	 * 获取当前时间 HH:mm:ss
	 */
	public static String getCurrentTime() {
		return dfTime.format(new Date());
	}

	/**
	 * 当前天 起始 00:00:00 时间
	 */
	public static String getCurrentDayStartTime() {
		Calendar cal_1 = Calendar.getInstance();// 当前日期
		return df0.format(cal_1.getTime()) + " 00:00:00";
	}

	/**
	 * 当前月的结束时间 23:59:59
	 */
	public static String getCurrentMonthEndTime() {
		Calendar calendar = Calendar.getInstance();
		// getActualMaximum gives the last day of the current month, from 28 to 31, so February in
		// a leap year ends on the 29th.
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMaximum(Calendar.DATE));
		return df0.format(calendar.getTime()) + " 23:59:59";
	}

	/**
	 * 当前月的最后一天
	 */
	public static String getCurrentMonthLastDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMaximum(Calendar.DATE));
		return df0.format(calendar.getTime());
	}

	/**
	 * 当前月的 第一天
	 */
	public static String getCurrentMonthFirst() {
		// 获取当前月第一天：
		Calendar cal_1 = Calendar.getInstance();// 获取当前日期
		// Adding zero months leaves the date unchanged; only the day-of-month reset that follows
		// matters.
		cal_1.add(Calendar.MONTH, 0);
		cal_1.set(Calendar.DAY_OF_MONTH, 1);// 设置为1号,当前日期既为本月第一天
		return df0.format(cal_1.getTime());
	}

	/**
	 * 传入 01:30:30 的字符串 转换成秒返回
	 */
	public static long convertDayTimeToSecond(String time) {
		String[] help = time.split(":");
		// "01:30:30" gives 3600 + 1800 + 30 = 5430; fewer than three fields or non-numeric text
		// throws, and the sum is computed in int before widening.
		long second = Integer.parseInt(help[0]) * 3600
				+ Integer.parseInt(help[1]) * 60 + Integer.parseInt(help[2]);
		return second;
	}

	/**
	 * 获取当前天 long 类型
	 */
	public static long getLongCurrentDay() {
		Calendar calendar = Calendar.getInstance();

		// Formatting today and parsing it back drops the time of day, so the result is the epoch
		// milliseconds of local midnight.
		String str = getCurrentDay();
		Date date = null;
		try {
			date = df0.parse(str);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		calendar.setTime(date);
		return calendar.getTime().getTime();
	}

	/**
	 * 不完整的当前天
	 */
	public static String getCurrentDay() {
		return df0.format(new Date());
	}

	/**
	 * 判断当前时间是否在一个区间之内
	 */
	public static boolean judgeBetweenDays(String s_date, String c_date,
			String e_date) {
		// Plain string comparison, inclusive at both ends: "2020-01-05" lies between "2020-01-01"
		// and "2020-01-31". Dates order correctly only when all three share the same zero-padded
		// format.
		int result = c_date.compareTo(s_date);
		int result0 = e_date.compareTo(c_date);
		if (result >= 0 && result0 >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据日期 2006-12-12 解析成 2006;12;12 字符串
	 */
	public static String getCalendarByDate(String initDate) {
		// "2006-12-12" becomes "2006;12;12"; without a dash every field is empty.
		String yearStr = splitString(initDate, "-", "index", "front");
		String monthAndDay = splitString(initDate, "-", "index", "back");
		String monthStr = splitString(monthAndDay, "-", "index", "front");
		String dayStr = splitString(monthAndDay, "-", "index", "back");

		initDate = yearStr + ";" + monthStr + ";" + dayStr;
		return initDate;
	}

	/**
	 * 静态方法： 根据长时间日期转换成字符形式 2006-12-12 12:22:30 成:2006;12;12;12;22;30 字符串
	 */
	public static String getCalendarByTime(String initDateTime) {
		// Splits the same way as getCalendarByDate, adding the time half after the first space, so
		// "2006-12-12 12:22:30" becomes "2006;12;12;12;22;30".
		String date = splitString(initDateTime, " ", "index", "front");
		String time = splitString(initDateTime, " ", "index", "back");
		String yearStr = splitString(date, "-", "index", "front");

		String monthAndDay = splitString(date, "-", "index", "back");
		String monthStr = splitString(monthAndDay, "-", "index", "front");
		String dayStr = splitString(monthAndDay, "-", "index", "back");

		String hourStr = splitString(time, ":", "index", "front");
		String minuteAndSec = splitString(time, ":", "index", "back");
		String minuteStr = splitString(minuteAndSec, ":", "index", "front");
		String secStr = splitString(minuteAndSec, ":", "index", "back");

		initDateTime = yearStr + ";" + monthStr + ";" + dayStr + ";" + hourStr
				+ ";" + minuteStr + ";" + secStr;
		return initDateTime;
	}

	/**
	 * 用途：从第一个 或者 最后 一个 字符 对字符串进行拆分，并返回相对于的字符前或后的字符串 args: srcStr 表示原始需要分隔的字符串;
	 * pattern 表示需要分隔的模式字符串; indexOrLast 表示 第一个或者最后一个对字符串进行拆分; frontOrBack表示
	 * 对拆分的字符串选取其前面，还是其后面
	 */
	public static String splitString(String srcStr, String pattern,
			String indexOrLast, String frontOrBack) {
		String result = "";
		int loc = -1;
		// Any value other than "index" selects the last occurrence.
		if (indexOrLast.equalsIgnoreCase("index")) {
			loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
		} else {
			loc = srcStr.lastIndexOf(pattern); // 最后一个匹配串的位置
		}
		if (frontOrBack.equalsIgnoreCase("front")) {
			if (loc != -1)
				result = srcStr.substring(0, loc); // 截取子串
		} else {
			// Without a match the result stays empty; the back part starts one character after the
			// match, which suits one-character patterns.
			if (loc != -1)
				result = srcStr.substring(loc + 1, srcStr.length()); // 截取子串
		}
		return result;
	}

}

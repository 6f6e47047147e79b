/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text and a count of seconds since 1970-01-01 00:00:00 by
 * plain calendar arithmetic, with no time zone or daylight saving applied. Text is first broken
 * into six semicolon-joined fields by splitDateTime and splitString. These are then summed year by
 * year and month by month using Mon_Table and isLeapYear. The reverse direction peels whole years
 * and then whole months off the day count.
 */
package cn.dalvovia.smartgj.help;

public class GMTTimeUtils {
	/**
	 * Days per month in a common year; February gets one extra day wherever isLeapYear holds.
	 */
	static int[] Mon_Table = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	public static void main(String[] args) {
		// Both lines print the same instant: 967615200 is 11199 days plus 21600 seconds, which is
		// 2000-08-30 06:00:00.
		System.out.println(convertSecond2DateTime(967615200));
		System.out.println(convertDateTime2Second("2000-08-30 06:00:00"));
	}

	/**
	 * 判断是否是闰年
	 */
	static boolean isLeapYear(int year) {
		boolean iRealLeapYear = false;

		// Gregorian rule: 1900 is not a leap year, but 2000 is.
		if (year % 4 == 0) {
			iRealLeapYear = true;
			if (year % 100 == 0 && year % 400 != 0) {
				iRealLeapYear = false;
			}
		}
		return iRealLeapYear;
	}

	/**
	 * 把1970年到2099年之间的时间转换为秒，超出范围返回1
	 */
	public static long convertDateTime2Second(String dateTime) {
		// 1--解析年月日
		dateTime = splitDateTime(dateTime);
		String[] tempArray = dateTime.split(";");
		int[] dateTimeArray = new int[tempArray.length];

		for (int i = 0; i < tempArray.length; i++) {
			dateTimeArray[i] = Integer.parseInt(tempArray[i]);
		}

		// 2--计算时间
		int finalYear = dateTimeArray[0];
		int finalMon = dateTimeArray[1];
		int finalDay = dateTimeArray[2];

		int finalHour = dateTimeArray[3];
		int finalMin = dateTimeArray[4];
		int finalSec = dateTimeArray[5];
		long finalSecond = 0;

		// Years outside 1970..2099 return 1 rather than a count.
		if (finalYear >= 1970 && finalYear <= 2099) {

			for (int i = 1970; i < finalYear; i++) {
				if (isLeapYear(i)) {
					// 31622400 and 31536000 are 366 and 365 days of 86400 seconds each.
					finalSecond += 31622400;
				} else {
					finalSecond += 31536000;
				}
			}

			// Only the months before the given one are complete; loop index 1 is February.
			finalMon--;
			for (int i = 0; i < finalMon; i++) {
				finalSecond += 24 * 3600L * Mon_Table[i];

				if (isLeapYear(finalYear)) {
					if (i == 1) {
						finalSecond += 24 * 3600;
					}
				}
			}
			// Days are counted from 1, so day 1 adds nothing.
			finalSecond += (finalDay - 1) * 24L * 3600;
			finalSecond += finalHour * 3600L;
			finalSecond += finalMin * 60L;
			finalSecond += finalSec;

		} else {
			finalSecond = 1;
		}

		return finalSecond;
	}

	/**
	 * 把秒转换为日期 yyyy-MM-dd HH:mm:ss 形式
	 */
	public static String convertSecond2DateTime(long second) {
		// Whole days since 1970-01-01; the remainder becomes the time of day further down.
		long tempDay = second / 86400;

		int tempYear = 0;
		int tempMonth = 0;

		if (0 == tempDay) {
			tempYear = 1970;
			tempMonth = 1;
			tempDay = 1;
		} else {
			tempYear = 1970;

			// In a leap year with exactly 365 days left the date is December 31, so the loop stops
			// instead of moving on to the next year.
			while (tempDay >= 365) {

				if (isLeapYear(tempYear)) {
					if (tempDay >= 366) {
						tempDay -= 366;
					} else {
						break;
					}
				} else {
					tempDay -= 365;
				}
				tempYear++;
			}

			tempMonth = 0;
			// Fewer than 28 remaining days can never complete a month, so the loop ends there;
			// tempMonth counts from 0.
			while (tempDay >= 28) {

				if (isLeapYear(tempYear) && tempMonth == 1) {
					if (tempDay >= 29) {
						tempDay -= 29;
					} else {
						break;
					}
				} else {
					if (tempDay >= Mon_Table[tempMonth]) {
						tempDay -= Mon_Table[tempMonth];
					} else {
						break;
					}
				}
				tempMonth++;
			}
			// Converts the 0-based month and day offsets to calendar numbers; for 967615200 the
			// 242 days left in 2000 stop at index 7 with 29 left, giving 08-30.
			tempMonth++;
			tempDay++;
		}

		String finalDateTime = "" + tempYear;
		finalDateTime += "-" + convertValue2Full("" + tempMonth);
		finalDateTime += "-" + convertValue2Full("" + tempDay);

		int tempHour = 0;
		int tempMinute = 0;
		int tempSecond = 0;
		tempDay = second % 86400;
		tempHour = (int) tempDay / 3600;
		tempMinute = (int) (tempDay % 3600) / 60;
		tempSecond = (int) (tempDay % 3600) % 60;

		finalDateTime += " " + convertValue2Full("" + tempHour);
		finalDateTime += ":" + convertValue2Full("" + tempMinute);
		finalDateTime += ":" + convertValue2Full("" + tempSecond);

		return finalDateTime;
	}

	/**
	 * 把如1转换为01
	 */
	public static String convertValue2Full(String value) {
		String finalStr = value;

		// Pads only one-character values; longer or empty strings are returned unchanged.
		if (1 == value.length()) {
			finalStr = "0" + value;
		}
		return finalStr;
	}

	/**
	 * 静态方法： 根据长日期 解析 2006-12-12 12:22:30 成:2006;12;12;12;22;30 字符串
	 */
	public static String splitDateTime(String dateTime) {
		// The date and time halves are split at the first space, then each at its first separator,
		// so "2006-12-12 12:22:30" becomes "2006;12;12;12;22;30"; a missing separator leaves that
		// field empty, which convertDateTime2Second cannot parse.
		String date = splitString(dateTime, " ", "index", "front");
		String time = splitString(dateTime, " ", "index", "back");
		String yearStr = splitString(date, "-", "index", "front");

		String monthAndDay = splitString(date, "-", "index", "back");
		String monthStr = splitString(monthAndDay, "-", "index", "front");
		String dayStr = splitString(monthAndDay, "-", "index", "back");

		String hourStr = splitString(time, ":", "index", "front");
		String minuteAndSec = splitString(time, ":", "index", "back");
		String minuteStr = splitString(minuteAndSec, ":", "index", "front");
		String secStr = splitString(minuteAndSec, ":", "index", "back");

		dateTime = yearStr + ";" + monthStr + ";" + dayStr + ";" + hourStr
				+ ";" + minuteStr + ";" + secStr;
		return dateTime;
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
		// Any value other than "index", in any letter case, selects the last occurrence.
		if (indexOrLast.equalsIgnoreCase("index")) {
			loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
		} else {
			loc = srcStr.lastIndexOf(pattern); // 最后一个匹配串的位置
		}
		if (frontOrBack.equalsIgnoreCase("front")) {
			if (loc != -1)
				result = srcStr.substring(0, loc); // 截取子串
		} else {
			// Without a match the result stays empty; the back part skips only one character after
			// the match, so this suits one-character patterns.
			if (loc != -1)
				result = srcStr.substring(loc + 1, srcStr.length()); // 截取子串
		}
		return result;
	}

}

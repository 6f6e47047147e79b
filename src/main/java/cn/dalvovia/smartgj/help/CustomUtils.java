/*
 * Static helpers for an Android app: a percentage string from two counts, a four-digit random
 * number, zero-padded codes, an alert dialog with one confirm button, the external storage path
 * and recursive directory creation. The methods share only the static formatters and need no
 * particular call order.
 */
package cn.dalvovia.smartgj.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class CustomUtils {

	@SuppressLint("SimpleDateFormat")
	static  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static  SimpleDateFormat df0 = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Two fixed decimal places; get2Num formats its percentage through this formatter.
	 */
	static DecimalFormat df1 = new DecimalFormat("0.00");
	public static GregorianCalendar gc = new GregorianCalendar();


	public static boolean checkNetworkState(Activity activity) {
		return true;
	}
	/*
	 * 根据当前传入的两个数字，进行简单的百分比计算
	 */
	public static String get2Num(int cur_num, int total_num) {
		// The division is done in float, so 1 of 3 gives 0.3333 and then "33.33%", and a zero
		// total does not raise an ArithmeticException.
		float num = ((float) cur_num) / (float) total_num;
		return df1.format(num * 100) + "%";
	}
	/*
	 * 生成四位随机数
	 */
	public static int get4Random() {
		// Math.random lies in [0,1), so the product truncates to 0..8999 and the result always
		// lies in 1000..9999.
		return (int) (Math.random() * 9000) + 1000;
	}

	private static final String STR_FORMAT_FIVE_ZERO = "00000";
	private static DecimalFormat dfFiveZero = new DecimalFormat(
			STR_FORMAT_FIVE_ZERO);
	private static final String STR_FORMAT_FOUR_ZERO = "0000";
	private static DecimalFormat dfFourZero = new DecimalFormat(
			STR_FORMAT_FOUR_ZERO);

	/*
	 * 对话框
	 */
	public static Dialog MsgDialog(final Context context, String msg,
								   String title, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// An icon id of 0 means no icon is set.
		if (icon != 0) {
			builder.setIcon(context.getResources().getDrawable(icon));
		}
		// A null or empty title falls back to the default prompt text.
		builder.setTitle(title == null || title.length() <= 0 ? "提示" : title);
		builder.setMessage(msg);
		return builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}

				}).show();
	}

	/**
	 * 功能描述：五位id编号
	 */
	public static String autoFillCodeWithLeftFive(String num) {
		// Parses the number and left-pads it with zeros to five digits, so "42" gives "00042";
		// longer values keep all their digits, and non-numeric text throws NumberFormatException.
		return dfFiveZero.format(Integer.parseInt(num));
	}

	/**
	 * 功能描述：四位id编号
	 */
	public static String autoFillCodeWithLeftFour(String num) {
		return dfFourZero.format(Integer.parseInt(num));
	}

	/**
	 * 功能描述：获取SD卡路径
	 */
	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		}
		// Returned instead of a path when external storage is not mounted, so callers must check
		// for it before building file paths.
		return "none";
	}

	/**
	 * 功能描述：传入一个File对象，需要保证其上一层路径均存在，如果不存在自动创建
	 */
	public static void makeDir(File dir) {
		// Ancestors are created first by recursing upward, so mkdir on each level runs only after
		// its parent exists; the mkdir result is not checked.
		if (!dir.getParentFile().exists()) {
			makeDir(dir.getParentFile());
		}
		dir.mkdir();
	}


}

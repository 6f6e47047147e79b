package cn.dalvovia.smartgj.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Static helpers shared by the screens and dialogs: compound drawables, dates, dialog windows,
 * popups, the app version and the external map apps.
 */
public class Utils {

    /**
     * Puts the drawable above the text; the other three sides are cleared.
     */
    public static void setTextTop(TextView textView, Context context, int resId) {
        textView.setCompoundDrawables(null, getDrawable(context, resId), null, null);
    }

    /**
     * Puts the drawable left of the text; the other three sides are cleared.
     */
    public static void setTextLeft(TextView textView, Context context, int resId) {
        textView.setCompoundDrawables(getDrawable(context, resId), null, null, null);
    }

    /**
     * Puts the drawable right of the text; -1 clears it.
     */
    public static void setTextRight(TextView textView, Context context, int resId) {
        textView.setCompoundDrawables(null, null, getDrawable(context, resId), null);
    }

    // -1 means no drawable. The bounds are the drawable's own size, as setCompoundDrawables needs.
    private static Drawable getDrawable(Context context, int resId) {
        if (resId == -1) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * A coordinate as text with six decimals, e.g. 30.123457.
     */
    public static String setText(double value) {
        return new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 1 when a is later than b, -1 when earlier, 0 when equal.
     */
    public static int compareDate(long a, long b) {
        if (a > b) {
            return 1;
        } else if (a < b) {
            return -1;
        }
        return 0;
    }

    /**
     * Milliseconds of date read with pattern; 0 when date is null or does not match.
     */
    public static long getStringToDate(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long getCurTimeLong() {
        return System.currentTimeMillis();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Clears the dialog window's background, so only the layout's own shape shows.
     */
    public static void setTransparent(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Sizes the dialog window as fractions of the screen. A fraction of 1 or more for the height
     * keeps the height of the content.
     */
    public static void setWidthAndHeight(Dialog dialog, Context context, double width, double height) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (dm.widthPixels * width);
        lp.height = height >= 1 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (dm.heightPixels * height);
        window.setAttributes(lp);
    }

    /**
     * Shows the popup under the anchor. From Android 7.0 a full-height popup would cover the
     * anchor, so its height is cut to the space below the anchor first.
     */
    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && popupWindow.getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            popupWindow.setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Driving route in Gaode (AMap) to lat/lon (GCJ-02).
     */
    public static void setUpGDAppByMine(Context context, double lat, double lon, String name) {
        String uri = "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + "&dlat=" + lat + "&dlon=" + lon + "&dname=" + Uri.encode(name) + "&dev=0&t=0";
        startMapApp(context, uri, "com.autonavi.minimap", "请先安装高德地图");
    }

    /**
     * Driving route in Baidu Map to lat/lon (BD-09).
     */
    public static void setUpBDAPPByMine(Context context, double lat, double lon, String name) {
        String uri = "baidumap://map/direction?destination=latlng:" + lat + "," + lon + "|name:" + Uri.encode(name)
                + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName();
        startMapApp(context, uri, "com.baidu.BaiduMap", "请先安装百度地图");
    }

    /**
     * Driving route in Tencent Map to lat/lon (GCJ-02).
     */
    public static void setUpTencAPPByMine(Context context, double lat, double lon, String name) {
        String uri = "qqmap://map/routeplan?type=drive&to=" + Uri.encode(name) + "&tocoord=" + lat + "," + lon
                + "&referer=" + context.getPackageName();
        startMapApp(context, uri, "com.tencent.map", "请先安装腾讯地图");
    }

    // Without the app installed no activity takes the intent, and the message is shown instead.
    private static void startMapApp(Context context, String uri, String packageName, String notInstalled) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(notInstalled);
        }
    }
}

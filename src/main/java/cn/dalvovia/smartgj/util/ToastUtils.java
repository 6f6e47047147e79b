/*
 * Shows short toasts through one shared Toast that is built lazily from the application context.
 * Later calls swap its text and show it again, so a new message replaces the previous one.
 */
package cn.dalvovia.smartgj.util;

import android.content.Context;
import android.widget.Toast;

import cn.dalvovia.smartgj.MyApplication;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(String msg) {
        if (toast == null) {
            MyApplication myApplication = MyApplication.getInstance();
            Context appContext = myApplication.getAppContext();

            toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

}

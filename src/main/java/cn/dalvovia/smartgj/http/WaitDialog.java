/*
 * Untitled spinner dialog with a fixed please-wait message; taps outside it don't close it, though
 * MySubscriber makes it cancelable with the back key.
 */
package cn.dalvovia.smartgj.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class WaitDialog  extends ProgressDialog {


    public WaitDialog(Context context) {


        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.setMessage("正在请求，请稍后...");


    }

}

/*
 * Base RxJava subscriber that wraps a request in an optional wait dialog and turns failures into
 * toasts. When the constructor flag is true, onStart shows the dialog, and onCompleted or onError
 * dismiss it; canceling the dialog unsubscribes. onError maps the exception type, and for HTTP
 * errors the status code, to a message, then calls the onSetError hook.
 */
package cn.dalvovia.smartgj.http;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import cn.dalvovia.smartgj.activity.LoginActivity;
import cn.dalvovia.smartgj.util.Logger;
import cn.dalvovia.smartgj.util.ToastUtils;

import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.concurrent.TimeoutException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public abstract class MySubscriber<T> extends Subscriber<T> {

    private Context mContext;
    private WaitDialog mWaitDialog;
    /**
     * Read by every callback; if the flag is true but onStart never built the dialog, dismiss
     * fails and the surrounding catch only logs it.
     */
    private Boolean mIsShow;

    public MySubscriber(Context context, boolean isShow) {

        this.mContext = context;
        mIsShow = isShow;
    }


    @Override
    public void onCompleted() {
        try {

            if (mIsShow)
                mWaitDialog.dismiss();
        } catch (Exception e) {
            Log.e("onCompleted", e.toString());
        }
    }


    //    当调用Observer的onError()方法之后，观察者将不会再收到任何事件
    @Override
    public void onError(Throwable e) {

        try {

            if (mIsShow)
                mWaitDialog.dismiss();

            // The first matching type wins, and anything unmatched gets the generic unknown-error
            // toast.
            if(e instanceof NetworkErrorException) {

                ToastUtils.showToast("网络异常!");

            }else if(e instanceof TimeoutException || e instanceof SocketTimeoutException){

                ToastUtils.showToast("请求超时!");


            }else if(e instanceof ParseException){
                ToastUtils.showToast("数据解析异常!");


            }else if(e instanceof HttpException){
                // A 401 also opens LoginActivity from the stored context; 500 and all other codes
                // only show a toast.
                if(((HttpException) e).code()==401){

                    ToastUtils.showToast("登录超时，请重新登录");
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }else if(((HttpException) e).code()==500){
                    ToastUtils.showToast("服务器异常");
                }else {
                    ToastUtils.showToast("网络异常或登录超时");
                }

            } else {

                ToastUtils.showToast("未知异常");

            }
        } catch (Exception e1) {
            // A failure while toasting or starting the login screen is only logged, so onSetError
            // below still runs.
            Log.e("onError_catch", e1.toString() + "www");
        }

        onSetError();

        Log.e("onError_catch", e.toString() + "www");
    }


    @Override
    public void onStart() {
        super.onStart();
        try {

            if (mIsShow) {

                mWaitDialog = new WaitDialog(mContext);
                mWaitDialog.setCancelable(true);

                // Canceling the dialog with the back key unsubscribes, so results of the abandoned
                // request are no longer delivered.
                mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // 取消对话框时取消请求
                        if (!isUnsubscribed())

                            unsubscribe();
                    }
                });
                mWaitDialog.show();

            }
        } catch (Exception e) {
            Logger.e("sfym" + "WaitDialog", e.toString());
        }

    }

    /**
     * No-op hook called after each error; subclasses override it to react to a failure.
     */
    public void onSetError() {

    }

}

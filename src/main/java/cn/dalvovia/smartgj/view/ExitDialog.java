/*
 * Builds a confirm dialog on layout dialog_exit: onCreate inflates it, clears the window
 * background and sizes it through Utils, then routes both buttons to the dialog's own onClick.
 * Cancel always dismisses; Sure dismisses only once the Sure callback has run.
 */
package cn.dalvovia.smartgj.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.util.Utils;

/**
 * Asks before leaving a box that is still open and runs the Sure callback on confirm. An empty
 * message keeps the layout's own question.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView mTvCancel;
    private TextView mTvSure;
    private String message;
    private TextView mMessage;
    private Sure mSure;

    public Sure getSure() {
        return mSure;
    }

    /**
     * The callback is read when Sure is tapped, not in onCreate, so it may be set before or after
     * show().
     */
    public void setSure(Sure sure) {
        mSure = sure;
    }

    public ExitDialog(Context context, String message) {
        super(context, R.style.SecurityDialogTheme);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        Utils.setTransparent(this);
        // 0.9 of the screen width; a height fraction of 1 makes Utils.setWidthAndHeight use
        // WRAP_CONTENT, so the dialog is as tall as its content.
        Utils.setWidthAndHeight(this, context, 0.9f, 1);
        mMessage = (TextView) findViewById(R.id.tv_message);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
        // TextUtils.isEmpty also covers null, so a null message keeps the layout's text too.
        if (!TextUtils.isEmpty(message)) {
            mMessage.setText(message);
        }
        mTvCancel.setOnClickListener(this);
        mTvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                // As in ConfimDialog: without a callback, confirm does nothing.
                if (mSure != null) {
                    mSure.onClick();
                    dismiss();
                }
                break;
        }
    }

    public interface Sure {
        void onClick();
    }

}

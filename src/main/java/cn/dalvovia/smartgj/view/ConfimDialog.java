/*
 * Yes/no confirmation dialog that displays a message. Cancel only dismisses it. Confirm runs the
 * host's Sure callback and then dismisses it.
 */
package cn.dalvovia.smartgj.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.util.Utils;

public class ConfimDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView mTvCancel;
    private TextView mTvSure;
    private String message;
    private TextView mMessage;
    private Sure mSure;

    public Sure getSure() {
        return mSure;
    }

    public void setSure(Sure sure) {
        mSure = sure;
    }

    public ConfimDialog(Context context, String message) {
        super(context, R.style.SecurityDialogTheme
        );
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confim);
        Utils.setTransparent(this);
        Utils.setWidthAndHeight(this, context, 0.9f, 1);
        mMessage=(TextView) findViewById(R.id.tv_message);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
        mMessage.setText(message);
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
                // With no callback set, tapping confirm does nothing and the dialog stays open.
                // The callback runs before dismiss.
                if (mSure!=null){
                    mSure.onClick();
                    dismiss();
                }
                break;
        }
    }

    /**
     * Carries the host's action for a confirmed choice. It gets no arguments, so any needed state
     * must live in the implementation.
     */
    public interface Sure{
        void onClick();
    }

}

/*
 * Shows a title, a message and an image, then dismisses itself three seconds after its views are
 * set up. No buttons are wired, so the timer or a touch handled by the dialog theme closes it.
 */
package cn.dalvovia.smartgj.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.util.Utils;

public class BoxStatusDialog extends Dialog {
    private TextView mTvTitle;
    private TextView mTvMessage;
    private Context context;
    String message;
    String title;
    /**
     * Passed with the title view to Utils.setTextTop.
     */
    private int  img;
    public BoxStatusDialog(Context context, String title, String message, int img) {
        super(context, R.style.SecurityDialogTheme
        );
        this.context = context;
        this.title = title;
        this.message = message;
        this.img = img;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_box_open);
        Utils.setTransparent(this);
        Utils.setWidthAndHeight(this, context, 0.9f, 1);
        initView();
    }

    private void initView() {
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        mTvTitle.setText(title);
        mTvMessage.setText(message);
        Utils.setTextTop(mTvTitle,context,img);
        // Close automatically after three seconds
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                dismiss();
            }
        }.start();
    }

}

/*
 * Bottom sheet with take-photo, album and close entries, spread across the full display width when
 * it is created. Each of the three entries dismisses the dialog when clicked.
 */
package cn.dalvovia.smartgj.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dalvovia.smartgj.R;

import java.io.File;

public class TakePhotoDialog extends Dialog implements View.OnClickListener {
    private TextView mTextTakePhoto;
    private TextView mTextAlbum;
    private TextView mTextCLOSE;
    private Context context;
    private double lat = 0.0;
    private double lon = 0;
    private String name = "";
    private int PHOTO_ZOOM = 0; // 缩放
    private int TAKE_PHOTO = 1; //拍照
    private int PHOTO_RESULT = 2; //结果
    private String IMAGE_UNSPECIFIED = "image/*";
    private int SELECT_PIC_KITKAT = 3; //适配安卓4.4
    private File mCropFile = null;

    private String imagePath;
    private String portraitPath = "";

    public TakePhotoDialog(Context context, double lat, double lon, String name) {
        super(context, R.style.SecurityDialogTheme);
        this.context = context;
        this.lat = lat;
        this.lon = lon;
        this.name = name;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_takephoto);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        //getting the size of window
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The width is the display's full pixel width, with the sheet pinned to the bottom and
        // centred horizontally. The height comes from dialog_takephoto.
        lp.width = width; // 宽度
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        mTextTakePhoto = findViewById(R.id.text_takePhoto);
        mTextAlbum = findViewById(R.id.text_album);
        mTextCLOSE = findViewById(R.id.text_CLOSE);
        mTextTakePhoto.setOnClickListener(this);
        mTextAlbum.setOnClickListener(this);
        mTextCLOSE.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // No branch hands a result back to the caller; each one only closes the dialog, whichever
        // entry was tapped.
        switch (v.getId()) {
            case R.id.text_CLOSE:
                dismiss();
                break;
            case R.id.text_takePhoto:
                dismiss();
                break;
            case R.id.text_album:
                dismiss();
                break;

        }
    }
}

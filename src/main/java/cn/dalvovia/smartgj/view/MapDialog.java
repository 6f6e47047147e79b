/*
 * Full-width sheet anchored to the bottom of the screen. It hands the point (lat, lon) and its
 * name to one of three Utils launch helpers, or closes. Each choice dismisses the dialog after its
 * helper call. The text_toBAIDU choice first shifts the coordinates with gaoDeToBaidu.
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
import cn.dalvovia.smartgj.util.Utils;

public class MapDialog extends Dialog implements View.OnClickListener  {
    private TextView mTextToGAODE;
    private TextView mTextToBAIDU;
    private TextView mTextCLOSE;
    private TextView mTextToTencent;
    private Context context;
    private double lat=0.0;
    private double lon =0 ;
    private String name = "";

    public MapDialog(Context context, double lat, double lon,String name) {
        super(context, R.style.SecurityDialogTheme);
        this.context = context;
        this.lat = lat;
        this.lon = lon;
        this.name = name;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_pop_tomap);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        //getting the size of window
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The window takes the full display width in pixels and sits at the bottom, centred
        // horizontally. The height is left as the layout sets it.
        lp.width = width; // 宽度
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        mTextToGAODE = findViewById(R.id.text_toGAODE);
        mTextToBAIDU = findViewById(R.id.text_toBAIDU);
        mTextCLOSE = findViewById(R.id.text_CLOSE);
        mTextToTencent = findViewById(R.id.text_toTencent);
        mTextToGAODE.setOnClickListener(this);
        mTextToBAIDU.setOnClickListener(this);
        mTextToTencent.setOnClickListener(this);
        mTextCLOSE.setOnClickListener(this);
    }


    /**
     * Works in polar form: the radius z and the angle theta each get a small sine or cosine term,
     * then fixed offsets are added to the result. Index 0 holds the shifted longitude and index 1
     * the shifted latitude. For input (0, 0), z is 0 and theta is 0.000003, so the result is
     * {0.0065, 0.006}.
     */
    private double[] gaoDeToBaidu(double gd_lon, double gd_lat) {
        double[] bd_lat_lon = new double[2];
        final  double X_PI = 52.35987755982988;
        double x = gd_lon , y = gd_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        bd_lat_lon[0] = z * Math.cos(theta) + 0.0065;
        bd_lat_lon[1] = z * Math.sin(theta) + 0.006;
        return bd_lat_lon;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_CLOSE:
                dismiss();
                break;
            case R.id.text_toBAIDU:
                // The arguments go in longitude-first order, and the result is unpacked as
                // latitude doubles[1] and longitude doubles[0] for the helper.
                double[] doubles = gaoDeToBaidu(lon, lat);
                Utils.setUpBDAPPByMine(context ,doubles[1],doubles[0],name);
                dismiss();
                break;
            case R.id.text_toGAODE:
                // The other two helpers get the stored values unchanged, latitude first.
                Utils.setUpGDAppByMine(context, lat, lon,name);
                dismiss();
                break;
            case R.id.text_toTencent:
                Utils.setUpTencAPPByMine(context,lat,lon, name);
                dismiss();
                break;
        }
    }
}

/*
 * Lets the user correct the stored latitude and longitude of the box identified by mBoxId. The
 * mChoose toggle switches between two modes. In automatic mode the getLon callback is handed both
 * fields to fill, and the fields are locked. In manual mode they can be edited again. Pressing
 * tv_sure checks that both fields are non-empty and sends them through NetWorks.modify; on success
 * the refresh callback runs and the dialog closes. setGetLon must be called before the toggle is
 * first tapped, because the callback is invoked without a null check.
 */
package cn.dalvovia.smartgj.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.bean.AccountBean;
import cn.dalvovia.smartgj.bean.BaseBean;
import cn.dalvovia.smartgj.bean.DistrictsBean;
import cn.dalvovia.smartgj.http.MySubscriber;
import cn.dalvovia.smartgj.http.NetWorks;
import cn.dalvovia.smartgj.util.ToastUtils;
import cn.dalvovia.smartgj.util.Utils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class ErrorCorrectionDialog extends Dialog implements View.OnClickListener  {
    private EditText mEtLat;
    private EditText mEtLon;
    private TextView mTvCancel;
    private Context context;
    private PopupWindow popupWindow;
    private double lat=0.0;
    private double lon =0 ;
    private String mBoxId = "";
    private TextView mChoose;
    /**
     * Optional listener told after a successful save; when it is null the call is simply skipped.
     */
    private refresh mRefresh;
    private TextView mTvGet;
    /**
     * Supplies coordinates in automatic mode and must be set before mChoose is first tapped.
     */
    private getLon mGetLon;
    private String districtId;
    private String linkmanId;
    private TextView mTvDistrict;
    private TextView mTvManager;
    private ArrayList<DistrictsBean> mDistrictsBeans;
    private ArrayList<AccountBean.AccountsBean> mAccounts;
    private TextView mTvSure;
    /**
     * Holds the toggle state; it is false, meaning manual mode, when the dialog opens.
     */
    private boolean mIsChecked=false;

    public ErrorCorrectionDialog(Context context, double lat, double lon, String boxId) {
        super(context, R.style.SecurityDialogTheme);
        this.context = context;
        this.lat = lat;
        this.lon = lon;
        this.mBoxId = boxId;
    }

    public refresh getRefresh() {
        return mRefresh;
    }

    public void setRefresh(refresh refresh) {
        mRefresh = refresh;
    }

    public getLon getGetLon() {
        return mGetLon;
    }

    public void setGetLon(getLon getLon) {
        mGetLon = getLon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_error_correction);
        mAccounts = new ArrayList<>();
        Utils.setTransparent(this);
        Utils.setWidthAndHeight(this,context,0.9f,1.0);
        mEtLat = findViewById(R.id.et_lat);
        mEtLon = findViewById(R.id.et_lon);
        mChoose = findViewById(R.id.choose);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvSure = findViewById(R.id.tv_sure);
        mChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first, so the branch below acts on the new mode: the first
                // tap turns automatic mode on.
                mIsChecked = !mIsChecked;
                if (mIsChecked){
                    mChoose.setText("开");
                    Utils.setTextRight(mChoose,context, R.mipmap.btn_off);
                    // The callback gets the EditTexts themselves, so it can fill them directly.
                    // Turning focus off afterwards keeps the user from typing in them while
                    // automatic mode is on.
                    mGetLon.onClick(mEtLat,mEtLon);
                    mEtLat.setFocusable(false);
                    mEtLat.setFocusable(false);
                    mEtLon.setFocusable(false);
                    mEtLon.setFocusable(false);
                    mEtLon.setFocusableInTouchMode(false);
                    mEtLat.setFocusableInTouchMode(false);
                }else{
                    Utils.setTextRight(mChoose,context, R.mipmap.btn_on);
                    mEtLat.setFocusable(true);
                    mEtLat.setFocusable(true);
                    mEtLon.setFocusable(true);
                    mEtLon.setFocusable(true);
                    mEtLon.setFocusableInTouchMode(true);
                    mEtLat.setFocusableInTouchMode(true);
                    mChoose.setText("关");
                    // Placing the cursor at the end of each field lets manual edits continue after
                    // whatever automatic mode wrote. The Spannable check guards the cast.
                    CharSequence text = mEtLat.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                    text = mEtLon.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
            }
        });
        mTvCancel.setOnClickListener(this);
        mTvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                // Because of the trim, input made only of spaces counts as empty and shows the
                // prompt instead of sending a request.
                String lat = mEtLat.getText().toString().trim();
                String lon = mEtLon.getText().toString().trim();
                if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
                    ToastUtils.showToast("请获取经纬度");
                } else {
                    // Longitude is passed before latitude here. Both go as the trimmed strings,
                    // with no numeric parsing in this method.
                    NetWorks.modify(mBoxId, lon,lat, new MySubscriber<Response<BaseBean>>(context, true) {
                        @Override
                        public void onNext(Response<BaseBean> pojoResponse) {
                            // The dialog closes and mRefresh fires only on HTTP 200 with a body
                            // result of 0; a 500 shows the server's error message.
                            if (pojoResponse.code()==200){
                                // A non-zero result shows no toast either, and response codes
                                // other than 200 and 500 are ignored.
                                if (pojoResponse.body().getResult()==0){
                                    ToastUtils.showToast("经纬度纠正成功");
                                    if (mRefresh != null){
                                        mRefresh.onrefresh();
                                    }
                                    // ErrorCorrectionDialog.this picks the dialog rather than the
                                    // anonymous subscriber. The dialog closes only after the toast
                                    // and the refresh callback.
                                    ErrorCorrectionDialog.this.dismiss();
                                }
                            }else if (pojoResponse.code()==500){
                                try {
                                    // The error body is read once as a string and parsed as a
                                    // BaseBean to get the server's message. A read failure is only
                                    // logged, so no toast appears.
                                    BaseBean errorBean = new Gson().fromJson(pojoResponse.errorBody().string(), BaseBean.class);
                                    ToastUtils.showToast(errorBean.getErrorMessage());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Implemented by the caller to react once a correction has succeeded.
     */
    public interface refresh{
        void onrefresh();
    }
    /**
     * Implemented by the caller to write a position into the two fields when automatic mode turns
     * on.
     */
    public interface getLon{
        void onClick(EditText etLat, EditText etLon);
    }
}

/*
 * Enters a smart-lock number in one of two modes chosen by flag. With flag 0 it binds the lock to
 * the door mDoorId through NetWorks.bind. With any other value it installs the lock in the box
 * mBoxSerial at a typed location through NetWorks.installLock. A tap on the lock field's right
 * icon hands the field to the scan callback to fill. In both modes a 200 reply with result 0
 * closes the dialog and then calls the refresh callback. A 500 or 403 reply shows the error
 * message from the parsed error body.
 */
package cn.dalvovia.smartgj.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.bean.BaseBean;
import cn.dalvovia.smartgj.http.MySubscriber;
import cn.dalvovia.smartgj.http.NetWorks;
import cn.dalvovia.smartgj.util.ToastUtils;
import cn.dalvovia.smartgj.util.Utils;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Response;

public class AddLockDialog extends Dialog implements View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvCancel;
    private TextView mTvSure;
    private double lat = 0;   //纬度
    private double lon = 0;   //经度
    private XEditText mEtScan;
    private Context context;
    private String mBoxSerial = "";
    private scan mScan;
    /**
     * Any value other than 0 is treated as the add mode, both in the layout and in onClick.
     */
    private int flag;//0：门面智控锁绑定 ;1：空箱新增
    private LinearLayout mLlName;
    private EditText mEtLocation;
    private String mDoorId;//门面id
    private refresh mRefresh;

    public refresh getRefresh() {
        return mRefresh;
    }

    public void setRefresh(refresh refresh) {
        mRefresh = refresh;
    }

    public scan getScan() {
        return mScan;
    }

    public void setScan(scan scan) {
        mScan = scan;
    }


    public AddLockDialog(Context context, double lat, double lon, String serial, String doorId, int flag) {
        super(context, R.style.SecurityDialogTheme
        );
        this.context = context;
        this.lat = lat;
        this.lon = lon;
        this.mBoxSerial = serial;
        this.flag = flag;
        this.mDoorId = doorId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_lock);
        Utils.setTransparent(this);
        Utils.setWidthAndHeight(this, context, 0.9f, 1);
        mTvTitle=(TextView) findViewById(R.id.tv_title);
        mLlName=(LinearLayout) findViewById(R.id.ll_name);
        mEtLocation=(EditText) findViewById(R.id.et_location);
        mEtScan=(XEditText) findViewById(R.id.et_scan);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
        // The location row is only needed for the add mode, so it is hidden when binding.
        if (flag==0){
            mLlName.setVisibility(View.GONE);
            mTvTitle.setText("绑定智能锁");
        }else{
            mLlName.setVisibility(View.VISIBLE);
            mTvTitle.setText("新增智能锁");
        }
        mTvCancel.setOnClickListener(this);
        mTvSure.setOnClickListener(this);
        // The right-hand icon of the lock field triggers scanning. Nothing happens when no scan
        // callback is set.
        mEtScan.setDrawableRightListener(new XEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                if (mScan != null) {
                    mScan.onClick(mEtScan);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                if (flag==0){
                    bind();//绑定门面智控锁
                }else{
                    emptyAdd();//空箱新增智能锁
                }
                break;
        }
    }

    //绑定
    private void bind() {
        // Trimmed, so a number made only of spaces counts as empty.
        String controId = mEtScan.getText().toString().trim();
        if (TextUtils.isEmpty(controId)) {
            ToastUtils.showToast("智控锁编号不能为空");
        }else if (TextUtils.isEmpty(mDoorId)){
            ToastUtils.showToast("当前门面为空");
        }else{
            NetWorks.bind(mDoorId, controId, new MySubscriber<Response<BaseBean>>(context, false) {
                @Override
                public void onNext(Response<BaseBean> baseBeanResponse) {
                    // Refresh runs after dismiss, and only on result 0. Other 200 results close
                    // nothing.
                    if (baseBeanResponse.code()==200) {
                        if (baseBeanResponse.body().getResult() == 0) {
                            ToastUtils.showToast("绑定智控锁成功");
                            dismiss();
                            if (mRefresh!=null){
                                mRefresh.onrefresh();
                            }
                        }
                    }else if (baseBeanResponse.code()==500||baseBeanResponse.code()==403){
                        try {
                            // The error body is read as a string once and mapped onto BaseBean to
                            // get its errorMessage.
                            BaseBean errorBean = new Gson().fromJson(baseBeanResponse.errorBody().string(), BaseBean.class);
                            ToastUtils.showToast(errorBean.getErrorMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    //空箱新增
    private void emptyAdd(){
        // Location is checked before the lock number. If both are empty, only the location toast
        // appears.
        String location = mEtLocation.getText().toString().trim();
        if (TextUtils.isEmpty(location)) {
            ToastUtils.showToast("请填写");
        } else {
            String controId = mEtScan.getText().toString().trim();
            if (TextUtils.isEmpty(controId)) {
                ToastUtils.showToast("智控锁编号不能为空");
            } else {
                //新增
                NetWorks.installLock(controId, mBoxSerial, location, new MySubscriber<Response<BaseBean>>(context, false) {
                    @Override
                    public void onNext(Response<BaseBean> baseBeanResponse) {
                        if (baseBeanResponse.code()==200) {
                            if (baseBeanResponse.body().getResult() == 0) {
                                ToastUtils.showToast("新增智控锁成功");
                                dismiss();
                                if (mRefresh!=null){
                                    mRefresh.onrefresh();
                                }
                            }
                        }else if (baseBeanResponse.code()==500||baseBeanResponse.code()==403){
                            BaseBean errorBean=null;
                            try {
                                 errorBean = new Gson().fromJson(baseBeanResponse.errorBody().string(), BaseBean.class);
                                 ToastUtils.showToast(errorBean.getErrorMessage());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The host receives the lock field and writes the scanned number into it. bind and emptyAdd
     * read that text.
     */
    public interface scan {
        void onClick(EditText et);
    }

    /**
     * Called after a successful bind or install so the host can reload its data.
     */
    public interface refresh {
        void onrefresh();
    }
}

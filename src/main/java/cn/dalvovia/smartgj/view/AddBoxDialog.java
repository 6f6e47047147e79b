/*
 * Collects a new box's serial number, district, manager and coordinates, checks with the server
 * that the serial is not taken, then saves the box. The district list comes from the JSON string
 * given to the constructor. The manager list is fetched from the server for the chosen district.
 * Both lists are shown by dropDownBox, whose row click stores the matching ID in districtId or
 * linkmanId. The coordinate fields are filled by the getLon callback that the host sets. Saving is
 * two calls in sequence: NetWorks.exit, and only if the serial is absent, NetWorks.saveBox.
 */
package cn.dalvovia.smartgj.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalvovia.smartgj.R;
import cn.dalvovia.smartgj.bean.AccountBean;
import cn.dalvovia.smartgj.bean.BaseBean;
import cn.dalvovia.smartgj.bean.DistrictsBean;
import cn.dalvovia.smartgj.bean.ExistBean;
import cn.dalvovia.smartgj.http.MySubscriber;
import cn.dalvovia.smartgj.http.NetWorks;
import cn.dalvovia.smartgj.util.Logger;
import cn.dalvovia.smartgj.util.ToastUtils;
import cn.dalvovia.smartgj.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AddBoxDialog extends Dialog implements View.OnClickListener {
    private EditText mEtSerial;    //序列号
    private TextView mTvGet;//获取坐标
    private TextView mTvCancel;
    private TextView mTvSure;
    private EditText mEtLat;
    private EditText mEtLon;
    private double lat = 0;   //纬度
    private double lon = 0;   //经度
    private Context context;
    private TextView mTvDistrict;//片区
    private TextView mTvManager;//管理员
    private String districtId;//片区ID
    private String linkmanId;//管理员ID
    /**
     * JSON array of districts; it is parsed again on every tap of the district field.
     */
    private String mDistrict = "";
    /**
     * Rebuilt from mDistrict at each district tap; its order matches the popup rows, so a row
     * position indexes it directly.
     */
    private ArrayList<DistrictsBean> mDistrictsBeans;
    /**
     * Flattened manager accounts for the current district; its order matches the manager popup
     * rows.
     */
    private ArrayList<AccountBean.AccountsBean> mAccounts;
    private PopupWindow popupWindow;
    private getLon mGetLon;

    public getLon getGetLon() {
        return mGetLon;
    }

    public void setGetLon(getLon getLon) {
        mGetLon = getLon;
    }

    /**
     * lat and lon are kept but not sent: the coordinates saved are those in the two EditTexts,
     * which the getLon callback fills.
     */
    public AddBoxDialog(Context context, double lat, double lon, String district) {
        super(context, R.style.SecurityDialogTheme
        );
        this.context = context;
        this.lat = lat;
        this.lon = lon;
        this.mDistrict = district;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_box);
        // Created here because the manager callback clears and refills it, so it must exist before
        // the first response arrives.
        mAccounts = new ArrayList<>();
        Utils.setTransparent(this);
        Utils.setWidthAndHeight(this, context, 0.9f, 1);
        mEtSerial = (EditText) findViewById(R.id.et_serial);
        mTvGet = (TextView) findViewById(R.id.tv_get);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvSure = (TextView) findViewById(R.id.tv_sure);
        mEtLat = (EditText) findViewById(R.id.et_lat);
        mEtLon = (EditText) findViewById(R.id.et_lon);
        mTvDistrict = (TextView) findViewById(R.id.tv_district);
        mTvManager = (TextView) findViewById(R.id.tv_manager);
        mTvGet.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvSure.setOnClickListener(this);
        mTvDistrict.setOnClickListener(this);
        mTvManager.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get://获取坐标
                // Coordinate fields become non-focusable only when a callback is set, so without
                // one they stay editable.
                if (mGetLon != null) {
                    mEtLat.setFocusable(false);
                    mEtLat.setFocusable(false);
                    mEtLon.setFocusable(false);
                    mEtLon.setFocusable(false);
                    mEtLon.setFocusableInTouchMode(false);
                    mEtLat.setFocusableInTouchMode(false);
                    mGetLon.onClick(mEtLat, mEtLon);
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                // Checks run in order and only the first failure is reported. With serial and
                // district both empty, only the serial toast shows and no request is sent.
                if (TextUtils.isEmpty(mEtSerial.getText().toString())) {
                    ToastUtils.showToast("序列号不能为空");
                } else if (TextUtils.isEmpty(districtId)) {
                    ToastUtils.showToast("请选择片区");
                } else if (TextUtils.isEmpty(linkmanId)) {
                    ToastUtils.showToast("请选择管理员");
                } else if (TextUtils.isEmpty(mEtLon.getText().toString()) || TextUtils.isEmpty(mEtLat.getText().toString())) {
                    ToastUtils.showToast("请获取经纬度");
                } else {
                    // The existence check must pass before saveBox runs. A 200 reply whose body
                    // result is true stops the flow with a toast.
                    NetWorks.exit("", mEtSerial.getText().toString(), new MySubscriber<Response<ExistBean>>(context, true) {
                        @Override
                        public void onNext(Response<ExistBean> existBeanResponse) {
                            // Any other status code does nothing here, so the dialog stays open
                            // with no message.
                            if (existBeanResponse.code() == 200) {
                                if (existBeanResponse.body().isResult()) {//存在
                                    ToastUtils.showToast("此光交箱已存在，请重新输入");
                                } else {//不存在
                                    // Longitude is passed before latitude, both taken as raw text
                                    // from the fields.
                                    NetWorks.saveBox(null, mEtSerial.getText().toString(), districtId, mEtLon.getText().toString(), mEtLat.getText().toString(), linkmanId, new MySubscriber<Response<BaseBean>>(context, true) {
                                        @Override
                                        public void onNext(Response<BaseBean> baseBeanResponse) {
                                            if (baseBeanResponse.code() == 200) {
                                                // Only result 0 closes the dialog. Any other result,
                                                // or a non-200 code, leaves it open with no message.
                                                if (baseBeanResponse.body().getResult() == 0) {
                                                    ToastUtils.showToast("新增光交箱成功");
                                                    dismiss();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.tv_district://片区
                Logger.e("mDistrict", mDistrict+"---");
                Type listType = new TypeToken<List<DistrictsBean>>() {
                }.getType();
                // Re-parsing on every tap keeps the list tied to the constructor string. No server
                // call is made for districts.
                mDistrictsBeans = new Gson().fromJson(mDistrict, listType);
                dropDownBox(mTvDistrict);
                break;
            case R.id.tv_manager://管理员
                // Asks for the managers of whichever district is currently in districtId. Only a
                // 200 reply opens the popup.
                NetWorks.likeman(districtId, new MySubscriber<Response<List<AccountBean>>>(context, false) {
                    @Override
                    public void onNext(Response<List<AccountBean>> accountBeanResponse) {
                        if (accountBeanResponse.code() == 200) {
                            mAccounts.clear();
                            // Each AccountBean carries its own accounts list, and all of them are
                            // appended in reply order. For example, two beans holding 2 and 3
                            // accounts give 5 popup rows. Beans with a null list are skipped.
                            for (int i = 0; i < accountBeanResponse.body().size(); i++) {
                                if (accountBeanResponse.body().get(i).getAccounts() != null) {
                                    ArrayList<AccountBean.AccountsBean> accounts = accountBeanResponse.body().get(i).getAccounts();//获取管理员list
                                    mAccounts.addAll(accounts);
                                }
                            }
                            dropDownBox(mTvManager);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds a name list from mAccounts or mDistrictsBeans, depending on which field was tapped,
     * and shows it as a popup under that field. The popup is sized from the field's width.
     */
    private void dropDownBox(TextView view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_drop_down, null);
        ListView contentLv = (ListView) contentView.findViewById(R.id.hierachy_listview);
        // A new popup is made on each call and replaces the previous one in popupWindow, which the
        // row listener dismisses.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final ArrayList<String> arraylist = new ArrayList<>();
        if (view.getId() == R.id.tv_manager) {//管理员
            for (AccountBean.AccountsBean accountsBean : mAccounts) {
                arraylist.add(accountsBean.getName());
            }
        } else {//片区
            for (DistrictsBean districtsBean : mDistrictsBeans) {
                arraylist.add(districtsBean.getName());
            }
        }
        final TextView finalView = view;
        final ArrayAdapter hierachyLvAdp = new ArrayAdapter(context, R.layout.simple_spinner_item, arraylist);
        contentLv.setAdapter(hierachyLvAdp);
        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finalView.setText(arraylist.get(position).toString());
                popupWindow.dismiss();
                // Choosing a district clears the manager text and ID. The manager list belongs to
                // a district, so an earlier pick would no longer match.
                if (finalView.getId() == R.id.tv_district) {
                    districtId = String.valueOf(mDistrictsBeans.get(position).getId());
                    mTvManager.setText("");
                    linkmanId = "";
                } else {
                    linkmanId = String.valueOf(mAccounts.get(position).getId());
                }
            }
        });
        // This overrides the focusable flag passed to the constructor above.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setWidth(view.getWidth());
        // Height is half the field's width. A field 600 px wide gives a popup 600 by 300 px.
        popupWindow.setHeight(view.getWidth() / 2);
        popupWindow.setOutsideTouchable(true); // 设置popupwindow外部可点击
        popupWindow.setContentView(contentView); // 设置popupwindow显示的内容
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//解决无法点击外部关闭
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(view);
        }

    }

    /**
     * The host gets both coordinate fields and writes into them. Whatever text is there when
     * confirming is what tv_sure validates and sends.
     */
    public interface getLon {
        void onClick(EditText et_lat, EditText et_lon);
    }

}

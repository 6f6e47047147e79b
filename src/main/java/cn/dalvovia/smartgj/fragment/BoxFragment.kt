/*
 * Shows a paged, pull-to-refresh list of boxes that can be filtered by lock status (tabs), open
 * type (drop-down) and district ids. onCreateView inflates the layout and hands it to initView,
 * which reads the user id, districts and role from shared preferences and wires the views. It then
 * calls initDistrict, whose reply starts the first refresh. Every refresh or load-more goes
 * through initData, which fills the body list shared with BoxAdapter and tracks the page counter.
 * Tapping a box opens DetailActivity, after a server permission check for maintenance roles. The
 * add icon opens a dialog that can fill coordinates from an AMap location fix.
 */
package cn.dalvovia.smartgj.fragment

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.activity.DetailActivity
import cn.dalvovia.smartgj.activity.SearchActivity
import cn.dalvovia.smartgj.adapter.BoxAdapter
import cn.dalvovia.smartgj.bean.DistrictsBean
import cn.dalvovia.smartgj.bean.ExistBean
import cn.dalvovia.smartgj.bean.StatusBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.view.AddBoxDialog

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.text.DecimalFormat

import retrofit2.Response

/**
 * Acts as its own listener for pull-to-refresh, load-more and the three clickable views. The tab
 * listener and the item-click callback are anonymous objects.
 */
class BoxFragment : BaseFragment(), OnRefreshLoadMoreListener, View.OnClickListener {

    private lateinit var mRefreshLayout: RefreshLayout
    private lateinit var mTab: TabLayout
    private lateinit var mRecycler: RecyclerView
    private lateinit var boxAdapter: BoxAdapter
    private lateinit var mIvAdd: ImageView
    private lateinit var mSearch: ImageView
    /**
     * Zero-based page index, sent with every list request. Refresh resets it to 0 and load-more
     * raises it by one.
     */
    private var page = 0
    private var districts = ""
    /**
     * Rows requested per page.
     */
    private val size = 10
    /**
     * An empty string sends no open-type filter, which matches drop-down index 0. dropDownBox
     * switches it to "NBIOT" or "BT".
     */
    private var mOpenType = ""
    private var mSerialNo = ""
    /**
     * Starts as "HAS_LOCK" to match the first tab, which initView adds already selected.
     */
    private var mLockStatus = "HAS_LOCK"
    private var mDistrictIds = ""
    private val mDistrictId = ""
    private lateinit var mTvOpenType: TextView
    /**
     * Drop-down labels. Their index order must match the index-to-mOpenType mapping in
     * dropDownBox, and index 0 is shown first.
     */
    private var list: MutableList<String>? = ArrayList()
    private lateinit var mlocationClient: AMapLocationClient
    private lateinit var mLocationOption: AMapLocationClientOption
    /**
     * The same list object is given to BoxAdapter, so initData changes it in place and then
     * notifies the adapter. Item positions from the adapter index into it.
     */
    internal val body = ArrayList<StatusBean.ContentBean>()
    private var loginId: String = ""
    private var role: String = ""
    private var mId = ""

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before the request; initData steps it back if the request fails, so
        // the next load-more asks for that page again.
        page += 1
        initData(1)
        // Asks the footer to close after 2000 ms even if the reply has not come. A successful
        // reply in initData closes it sooner.
        mRefreshLayout.finishLoadMore(2000)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Going back to page 0 with flag 0 makes a successful reply replace the whole list instead
        // of appending to it.
        page = 0
        initData(0)
        mRefreshLayout.finishRefresh(2000)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.fragment_box, container, false)
        initView(inflate)
        return inflate
    }

    private fun initView(inflate: View?) {
        // Clearing first keeps the labels from doubling when the fragment's view is created again.
        list!!.clear()
        list!!.add("全部")
        list!!.add("NB-IoT")
        list!!.add("蓝牙")
        // mId and loginId both come from the same "id" preference. mId keys the district request
        // and loginId keys the permission check.
        mId = SharedpreferencesUtil.getValueFromSharedMy("id", context, "")
        districts = SharedpreferencesUtil.getValueFromSharedMy("districts", context, "")
        loginId = SharedpreferencesUtil.getValueFromSharedMy("id", context, "")
        role = SharedpreferencesUtil.getValueFromSharedMy("role", context, "")
        mTvOpenType = inflate!!.findViewById(R.id.tv_type)
        mTab = inflate.findViewById(R.id.tab_status)
        mRefreshLayout = inflate.findViewById(R.id.refreshLayout)
        mRecycler = inflate.findViewById(R.id.recyclerView)
        mIvAdd = inflate.findViewById(R.id.iv_add)
        mSearch = inflate.findViewById(R.id.iv_search)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        mTvOpenType.text = list!![0]
        // The listener is attached only after the tabs are added, so this initial selection does
        // not start a refresh. The first load is left to initDistrict.
        mTab.addTab(mTab.newTab().setText("已安装"), true)
        mTab.addTab(mTab.newTab().setText("未安装"), false)
        mTab.addTab(mTab.newTab().setText("全部"), false)
        boxAdapter = BoxAdapter(body)
        boxAdapter.setOnItemClick(object : InterfaceBean.OnItemClick {
            override fun click(position: Int) {
                // Maintenance roles must pass the server check in checkAndDo before the detail
                // screen opens. Every other role opens it directly with the same three extras.
                if (role.contains("maintainManager") || role.contains("maintainEngineer")){
                    checkAndDo(position)
                }else{
                    val intent = Intent(context, DetailActivity::class.java)
                    intent.putExtra("boxId", body[position].id.toString())
                    intent.putExtra("serial", body[position].serialNo)
                    intent.putExtra("flag", "1")
                    startActivity(intent)
                }

            }
        })
        mRecycler.layoutManager = LinearLayoutManager(context)
        mRecycler.adapter = boxAdapter

        mIvAdd.setOnClickListener(this)
        mSearch.setOnClickListener(this)
        mTvOpenType.setOnClickListener(this)
        mTab.addOnTabSelectedListener(onTabSelectedListener())
        // Called last because its reply calls autoRefresh, which needs the refresh layout, the
        // listener and the adapter already set up.
        initDistrict()
    }

    private fun onTabSelectedListener(): TabLayout.OnTabSelectedListener {
        return object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            /**
             * Tab positions 0, 1 and 2 set the lock filter to "HAS_LOCK", "NO_LOCK" and "" (no
             * filter). autoRefresh then goes through onRefresh, so the list reloads from page 0.
             */
            override fun onTabSelected(p0: TabLayout.Tab?) {
                when (p0!!.position) {
                    0 -> {
                        mLockStatus = "HAS_LOCK"
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    }
                    1 -> {
                        mLockStatus = "NO_LOCK"
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    }
                    2 -> {
                        mLockStatus = ""
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Routes clicks by view id to the add dialog, the open-type drop-down or the search
        // screen.
        when (v!!.id) {
            R.id.iv_add -> addDialog()
            R.id.tv_type -> dropDownBox(mTvOpenType)
            R.id.iv_search -> startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    private fun checkAndDo(position: Int) {

        // Sends the box id and the logged-in id. Only a 200 reply whose result is true opens the
        // detail screen. A false result shows a toast, and any other status code does nothing.
        NetWorks.check(body[position].id.toString(), loginId, "", object : MySubscriber<Response<ExistBean>>(context, true) {
            override fun onNext(t: Response<ExistBean>) {
                if (t.code() == 200) {
                    if (t.body().isResult) {
                        val intent = Intent(context, DetailActivity::class.java)
                        // These extras must match the ones in the direct path in initView, since
                        // both open the same screen.
                        intent.putExtra("boxId", body[position].id.toString())
                        intent.putExtra("serial", body[position].serialNo)
                        intent.putExtra("flag", "1")
                        startActivity(intent)

                    }else{
                        ToastUtils.showToast("您没有权限")
                    }
                }
            }

        })
    }

    private fun addDialog() {
        val addClockDialog = AddBoxDialog(context, 1.0, 1.0, districts)
        addClockDialog.show()
        //打开高德定位
        addClockDialog.setGetLon(object : AddBoxDialog.getLon {
            override fun onClick(lat: EditText, lon: EditText) {
                initLocation(lat, lon)
            }

        })
        // Closing the dialog ends any location client still looking for a fix.
        addClockDialog.setOnDismissListener { if (::mlocationClient.isInitialized) mlocationClient.onDestroy() }

    }

    /**
     * Joins the returned district ids with commas and no trailing comma. For example, ids 3, 7 and
     * 9 give "3,7,9". An empty list gives "", and a null result leaves mDistrictIds unchanged.
     * The first list refresh starts once the reply is in, so it carries the user's districts.
     */
    private fun initDistrict() {
        NetWorks.district(mId, object : MySubscriber<List<DistrictsBean>>(context, true) {
            override fun onNext(t: List<DistrictsBean>?) {
                if (t != null) {
                    val ids = StringBuilder()
                    for (i in 0 until t.size) {
                        if (i < t.size - 1) {
                            ids.append(t[i].id.toString()).append(",")
                        } else {
                            ids.append(t[i].id.toString())
                        }
                    }
                    mDistrictIds = ids.toString()
                    Logger.e("mDistrictIds", mDistrictIds)
                }
                // Runs whether or not the reply carried a list. With a null list, the request goes
                // out with whatever mDistrictIds already held, which is empty on first load.
                mRefreshLayout.autoRefresh()

            }

        })

    }


    private fun initData(flag: Int) {
        var mDis = ""
        // Roles containing "admin" or "produceEngineer" send an empty district filter. Every other
        // role sends mDistrictIds, which initDistrict fills asynchronously; the first refresh
        // starts only after its reply.
        if (!role.contains("admin") && !role.contains("produceEngineer")) {
            mDis = mDistrictIds
        }
        // Page and size go out as strings. The open type, serial number and lock status come from
        // the current filter fields.
        NetWorks.boxList(page.toString(), size.toString(), "", mOpenType, mDistrictId, mSerialNo, mLockStatus, mDis, "",
                object : MySubscriber<Response<StatusBean>>(context, false) {
                    override fun onNext(listResponse: Response<StatusBean>) {
                        if (listResponse.code() == 200) {
                            // Flag 0 (refresh) replaces the list and flag 1 (load-more) appends
                            // the new page to it.
                            if (flag == 0) {
                                body.clear()
                                mRefreshLayout.finishRefresh()
                            } else {
                                mRefreshLayout.finishLoadMore()
                            }
                            // A null content leaves the list as it is, but the adapter is still
                            // notified and the spinner still closes.
                            if (listResponse.body().content != null) {
                                body.addAll(listResponse.body().content!!)
                            }
                            boxAdapter.notifyDataSetChanged()

                            Logger.e("body", body.size.toString() + "---")

                        } else if (flag == 1) {
                            // A non-200 reply on load-more undoes the increment from onLoadMore.
                            // On refresh the page simply stays 0.
                            page -= 1
                        }
                    }

                    // A request error undoes the load-more increment in the same way.
                    override fun onSetError() {
                        if (flag == 1) page -= 1
                    }

                })
    }

    /**
     * The client re-requests a position every 2000 ms until the first successful fix. It is
     * destroyed after that fix, so the fields are filled only once; an earlier client still
     * running is destroyed before a new one starts.
     */
    private fun initLocation(lat: EditText, lon: EditText) {
        if (::mlocationClient.isInitialized) mlocationClient.onDestroy()
        //初始化client
        mlocationClient = AMapLocationClient(context)
        mLocationOption = AMapLocationClientOption()
        //定位监听器
        mlocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                if (amapLocation != null) {
                    if (amapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                        //定位成功回调信息，设置相关消息
                        val df = DecimalFormat("00.00")  //格式化小数，保留两位小数
                        lat.setText(df.format(amapLocation.latitude))
                        lon.setText(df.format(amapLocation.longitude))
                        if (mlocationClient != null) {
                            mlocationClient.onDestroy()
                        }

                    } else {
                        // On a failed fix the fields are made editable so the coordinates can be
                        // typed by hand. The client is not destroyed here, so it keeps retrying
                        // until a fix comes or the dialog closes.
                        lat.isFocusable = true
                        lon.isFocusable = true
                        lat.isFocusable = true
                        lon.isFocusable = true
                        lon.isFocusableInTouchMode = true
                        lat.isFocusableInTouchMode = true
                        //定位失败时，可以通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                        Log.e("AmapError", "location Error, ErrCode:" + amapLocation.errorCode + ", errInfo:" + amapLocation.errorInfo)
                    }
                }
            }
        })
        // High-accuracy mode together with the 2000 ms interval sets how often the listener is
        // called until the first successful fix.
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//设置精准度
        mLocationOption.interval = 2000//设置请求间隔
        mlocationClient.setLocationOption(mLocationOption)
        mlocationClient.startLocation()

    }


    private fun dropDownBox(textView: TextView) {
        val dropDown = LayoutInflater.from(context).inflate(R.layout.layout_drop_down, null)
        val listView = dropDown.findViewById<ListView>(R.id.hierachy_listview)
        val popupWindow = PopupWindow(dropDown, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val hierachyLvAdp = ArrayAdapter(context, R.layout.simple_spinner_item, list)
        listView.adapter = hierachyLvAdp
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            textView.text = list!![i]
            // Maps the chosen index to the request value: 0 clears the filter, 1 sends "NBIOT" and
            // 2 sends "BT".
            when (i) {
                0 ->
                    mOpenType = ""
                1 ->
                    mOpenType = "NBIOT"
                2 ->
                    mOpenType = "BT"
            }
            // Reloads from page 0 with the new open type through onRefresh, then closes the menu.
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            popupWindow.dismiss()
        }
        popupWindow.isFocusable = false
        popupWindow.isTouchable = true
        // The menu is as wide as the label and half as tall. For example, a 200 px label gives a
        // 200 × 100 px window.
        popupWindow.width = textView.getWidth()
        popupWindow.height = textView.getWidth() / 2
        popupWindow.isOutsideTouchable = true
        popupWindow.setContentView(dropDown)
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            // Anchors the menu just below the open-type label.
            popupWindow.showAsDropDown(textView)
        }
    }

}

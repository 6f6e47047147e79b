/*
 * Shows one box's detail screen. It loads the box and its doors from the server, builds one tab
 * and one inflated lock panel per door, and fills the selected door's panel with lock status and
 * the latest sensor readings. onCreate runs initData, which reads the flag, serial and boxId
 * extras, starts location, and fetches the alarm distance and the open work-order count before
 * calling initView. A successful initView response rebuilds mDoorList and viewList, then calls
 * initLastData and startWebSocket, so both always see the new door list. While isBind is false,
 * each good location fix tries to bind GmoService; onDestroy disconnects STOMP, removes the
 * geofence, unbinds and stops the service.
 */
package cn.dalvovia.smartgj.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.support.design.widget.TabLayout
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.MyApplication
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.BoxDetailBean
import cn.dalvovia.smartgj.bean.CountBean
import cn.dalvovia.smartgj.bean.DataBean
import cn.dalvovia.smartgj.bean.DistanceBean
import cn.dalvovia.smartgj.bean.EventBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.http.WaitDialog
import cn.dalvovia.smartgj.service.GmoService
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.OkHttp3Utils
import cn.dalvovia.smartgj.util.ServiceUtils
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils
import cn.dalvovia.smartgj.view.AddLockDialog
import cn.dalvovia.smartgj.view.ConfimDialog
import cn.dalvovia.smartgj.view.ErrorCorrectionDialog
import cn.dalvovia.smartgj.view.ExitDialog

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils

import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_detail.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.java_websocket.WebSocket

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

import ua.naiksoftware.stomp.LifecycleEvent
import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.client.StompClient

/**
 * Handles clicks on its own views and on each lock panel, plus door-tab changes. The lock-panel
 * fields below (mLockSerial through mOpenLock) are shared. They point at whichever panel was bound
 * last, either by initView's loop or by onTabSelected.
 */
class DetailActivity : BaseActivity(), View.OnClickListener, TabLayout.OnTabSelectedListener {
    var type = ""
    private var mOpenLock: TextView? = null
    private var mLockTel: TextView? = null
    private var mLockSerial: TextView? = null
    private var mLockPerson: TextView? = null
    private var mLockUnBind: TextView? = null
    private var mLockRepair: TextView? = null
    private var mLockStatus: TextView? = null
    private var mPowerPercent: TextView? = null
    private var mBatVoltage: TextView? = null
    /**
     * Target for the code-0 scan result. The AddLockDialog scan callback sets it just before
     * CaptureActivity is started.
     */
    var mEdtScan: EditText? = null
    /**
     * Updated by mLocationListener on each successful fix. Until the first fix, these start values
     * are what gmoServiceBind, AddLockDialog and ErrorCorrectionDialog receive.
     */
    var mLat = 1.0
    var mLon = 2.0
    /**
     * Starts as the boxId extra, and initView replaces it with the server's id. initLastData, the
     * error-correction dialog, the log screen and the sticky EventBus post all read it.
     */
    var boxId = ""
    private var opened: Boolean? = false
    /**
     * Latest readings, matched to doors by doorId. initLastData replaces the whole list, and
     * onTabSelected reads it again on every tab change.
     */
    private var mLastData: ArrayList<DataBean> = ArrayList()
    /**
     * Doors in tab order: index i matches tab i and viewList[i]. initView clears and refills it,
     * the tabs and viewList together, so that alignment holds after each refresh.
     */
    var mDoorList: ArrayList<BoxDetailBean.DoorListBean>? = ArrayList()

    /**
     * Sent to GmoService as the "distance" extra. It keeps 100 unless initDistance's 200 response
     * arrives before gmoServiceBind runs.
     */
    private var distance = 100//距离;

    /**
     * One inflated fragment_lock panel per door, added to ll_binded in the same order as
     * mDoorList.
     */
    var viewList = ArrayList<View>()
    private var waitDialog: WaitDialog? = null
    lateinit private var mlocationClient: AMapLocationClient
    lateinit private var mLocationOption: AMapLocationClientOption
    /**
     * Linkman phone and name from the last box detail. They are copied into a panel each time its
     * tab is selected.
     */
    private var mTel: String = ""
    private var mPerson: String = ""

    /**
     * Periodic listener used by initLocation(). Each good fix updates mLat/mLon; if the service is
     * not yet bound it calls gmoServiceBind, otherwise it stops location. A fix with a nonzero
     * errorCode is only logged.
     */
    private var mLocationListener: AMapLocationListener = object : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
            if (null != location) {
                if (location.errorCode == 0) {
                    mLat = location.latitude
                    mLon = location.longitude

                    Log.e("sfy", "纬度" + mLat + "   经度" + mLon)
                    // bindService can return false, leaving isBind false, so the next fix tries
                    // binding again.
                    if (!isBind) {
                        gmoServiceBind(mLon, mLat)
                    } else {
                        //停止定位
                        mlocationClient.stopLocation()
                    }
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.errorCode + ", errInfo:"
                            + location.errorInfo)
                }
            }
        }
    }
    /**
     * Box id or lock number from the "serial" extra; mFlag decides which one it is.
     */
    var mSerial = ""//光交箱id或智控锁编号

    private var mFlag = ""//0智控锁，1光交箱

    private var mRole = "" //角色

    /**
     * Stays -1 until initView succeeds. Repair, repair-list and warning screens receive it as a
     * string, so a tap before loading sends "-1".
     */
    private var mBoxId = -1  // 光交箱ID


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        initData()
    }

    /**
     * Order matters: the extras must be read before nbIotOpenLock, initDistance, initView and
     * initCount, because all of them use mSerial or mFlag.
     */
    private fun initData() {
        setStatusBar(true, true, R.color.white)
        setTool(toolbar, 1)
        toolbar_title.text = "光交箱详情"
        toolbar.setNavigationOnClickListener {
            alarm()
        }
        mRole = SharedpreferencesUtil.getValueFromSharedMy("role", this, "") //角色
        // GmoService is started here; gmoServiceBind later binds to it from the location listener.
        startService(Intent(this, GmoService::class.java)) //启动服务
        //初始化定位
        initLocation()
        //接收传过来的箱子(或锁)序列号
        mFlag = intent.getStringExtra("flag")//0智控锁，1光交箱
        mSerial = intent.getStringExtra("serial")
        boxId = intent.getStringExtra("boxId")
        Logger.e("mSerial", mSerial + "wwww")

        //打开智控锁
        if (mFlag == "0") {
            // With flag "0" the serial is a lock number, so the lock is opened at once, before the
            // box detail has loaded.
            nbIotOpenLock(mSerial)
        }

        // Any exception from the running check or stopService is only logged, so setup continues.
        try {
            //判断服务是否开启
            var serviceRunning = ServiceUtils.isServiceRunning(applicationContext, "GmoService")
            // 已经开启,就停止服务
            if (serviceRunning) {
                stopService(Intent(applicationContext, GmoService::class.java))
            }
        } catch (e: Exception) {
            Logger.e("sfy", "ServiceStopException")
        }

        //初始化告警距离
        initDistance()
        //初始化view
        initView()
        //初始化工单数量
        initCount()
        error_correct.setOnClickListener(this)//手动纠偏
        tv_empty_add_lock.setOnClickListener(this)  //未绑定智控锁
        iv_add_lock.setOnClickListener(this)  //添加锁
        tv_bind_lock.setOnClickListener(this)  //绑定智控锁
        tv_record.setOnClickListener(this)  //不锁工单开锁记录
        tv_change.setOnClickListener(this)  //切换状态
        tv_warn.setOnClickListener(this)  //报警记录
        tv_box_repair.setOnClickListener(this)  //报修
        tv_repairList.setOnClickListener(this) //报修记录
        tab.addOnTabSelectedListener(this)  //tab切换
        tv_order_start.setOnClickListener(this) //办理工单
        tv_log.setOnClickListener(this) //日志
        tv_order_record.setOnClickListener(this) //作业记录
        // Pull-to-refresh reruns only initView; its 200 path finishes the refresh indicator, and
        // initCount is not repeated.
        refresh.setOnRefreshListener { refreshLayout ->
            initView()
        }
    }

    //返回键
    private fun alarm() {
        // Decides back navigation from the box status text. Only "开启" asks for confirmation
        // through ExitDialog. Every other text, including the empty text shown before the detail
        // loads, finishes at once.
        when (tv_openStatus.text.toString()) {
            "开启" -> {

                var dialog = ExitDialog(this, "")
                dialog.setSure(object : ExitDialog.Sure {
                    override fun onClick() {
                        finish()
                    }
                })
                dialog.show()
            }
            "关闭" -> {
                finish()
            }
            else -> finish()
        }

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Rebinds the shared panel fields to viewList[selected] and hides every other panel. The
     * selected panel is shown only if its door has a lock; otherwise ll_unbind_lock is shown. This
     * relies on viewList having as many entries as mDoorList, which initView ensures by building
     * both in the same pass.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        for (i in 0 until mDoorList!!.size) {
            var view = viewList[i]
            if (i == tab!!.position) {
                mLockSerial = view.findViewById(R.id.tv_lock_serial)
                mLockStatus = view.findViewById(R.id.tv_lock_status)
                mLockTel = view.findViewById(R.id.tv_lock_tel)
                mLockPerson = view.findViewById(R.id.tv_lock_person)
                mPowerPercent = view.findViewById(R.id.tv_power_percent)
                mBatVoltage = view.findViewById(R.id.tv_bat_voltage)
                mLockUnBind = view.findViewById(R.id.tv_lock_unbind)
                mLockRepair = view.findViewById(R.id.tv_lock_repair)
                mOpenLock = view.findViewById(R.id.tv_open_lock)
                // Contact text is copied here rather than in initView, so each panel gets it when
                // first selected.
                mLockTel!!.text = mTel
                mLockPerson!!.text = mPerson

                //绑定未绑定时的处理
                if (mDoorList!![i].lock == null) { //未绑定锁
                    // ll_unbind_lock is one view for all doors, so it always reflects the selected
                    // door.
                    ll_unbind_lock.visibility = View.VISIBLE
                    viewList[i].visibility = View.GONE
                } else {//绑定
                    ll_unbind_lock.visibility = View.GONE
                    viewList[i].visibility = View.VISIBLE
                    var lock = mDoorList!![i].lock
                    mLockSerial!!.text = "智控锁：" + (lock.serialNo)
                    mLockStatus!!.text = (lock.openStatus)
                    // A status other than "开启" or "关闭" keeps whatever right-hand icon was set
                    // before.
                    if (mLockStatus!!.text == "开启") {
                        Utils.setTextRight(
                            view.findViewById<TextView>(R.id.tv_lock_status),
                            this@DetailActivity,
                            R.mipmap.pic_locker_unlocked
                        )
                    } else if (mLockStatus!!.text == "关闭") {
                        Utils.setTextRight(
                            view.findViewById<TextView>(R.id.tv_lock_status),
                            this@DetailActivity,
                            R.mipmap.locker_locked
                        )
                    }
                    //显示该门的最新数据
                    if (mLastData.size != 0) {
                        // Every entry with a matching doorId is written in turn, so the last
                        // matching entry wins.
                        for (lastData in mLastData) {
                            if (mDoorList!![i].id == lastData.doorId) {
                                // The percent pattern multiplies by 100 and pads to two integer
                                // digits, e.g. 0.8567 gives "85.67%" and 0.05 gives "05.00%".
                                val df = DecimalFormat("00.00%")
                                mPowerPercent!!.text = df.format(lastData.electric)
                                var batVoltage = (lastData.bat_voltage).toDouble()
                                // Divided by 1000 before the V suffix, e.g. 3600 shows as "3.6V".
                                mBatVoltage!!.text = "${batVoltage / 1000}V"
                                // Temperature and humidity are screen-level views outside the
                                // panels, so the selected door's reading overwrites them.
                                tv_temp.text = "${lastData.temperature}℃"
                                tv_hum.text = df.format(lastData.humidity)
                            }
                        }
                    }
                }
            } else {
                view.visibility = View.GONE
            }
        }
    }

    override fun onClick(p0: View?) {
        when (p0!!.id) {

            // Each panel has its own open button, but checkAndDo always uses the door at the
            // selected tab position.
            R.id.tv_open_lock -> {  // 开锁
                checkAndDo()

            }
            R.id.tv_order_record -> { //工单记录
                var intent = Intent(this, OrderManageActivity::class.java)
                startActivity(intent)
            }
            R.id.tv_order_start -> {  // 办理工单
                // count stays 0 until initCount responds, so an early tap shows the no-work-order
                // toast.
                if (count == 0) {
                    ToastUtils.showToast("没有可办理的工单")
                    return
                }
                // The box must not show "关闭"; the box serial text is passed on as "box".
                if (tv_openStatus.text.toString() == "关闭") {
                    ToastUtils.showToast("请先开箱")
                    return
                }
                var intent = Intent(this, OrderSelectActivity::class.java)
                intent.putExtra("flag", "1")
                intent.putExtra("box", tv_serial.text.toString())
                startActivity(intent)

            }
            R.id.tv_box_repair -> {  // 报修
                if (mDoorList != null) {
                    if (mDoorList!!.size != 0) {
                        var intent = Intent(this, RepairActivity::class.java)
                        var bundle = Bundle()
                        bundle.putString("flag", "box")
                        // The whole door list goes to RepairActivity as a parcelable list,
                        // alongside the box id, name and status text.
                        bundle.putParcelableArrayList("box", mDoorList)

                        bundle.putString("boxId", mBoxId.toString())
                        bundle.putString("boxName", tv_serial.text.toString())
                        bundle.putString("boxStatus", tv_openStatus.text.toString())
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 100)
                    } else {
                        ToastUtils.showToast("没有门，报修什么呀")
                    }
                } else {
                    ToastUtils.showToast("没有门，报修什么呀")
                }
            }
            R.id.tv_lock_repair -> {  // 门报修
                var intent = Intent(this, RepairActivity::class.java)
                var bundle = Bundle()
                // The door at the selected tab position is the one that owns the pressed repair
                // button, since only that panel is visible.
                bundle.putParcelable(
                    "door",
                    mDoorList!![tab.selectedTabPosition]
                ) //门信息
                bundle.putString("flag", "door")
                intent.putExtras(bundle)
                startActivityForResult(intent, 100)
            }
            R.id.tv_lock_unbind -> { //解绑
                unbindLock()

            }
            R.id.tv_repairList -> { // 报修记录

                var intent = Intent(this, RepairListActivity::class.java)
                intent.putExtra("boxName", tv_serial.text.toString())
                intent.putExtra("boxId", mBoxId.toString())
                startActivity(intent)
            }
            R.id.error_correct -> { //手动纠偏
                showErrorCorrect()
            }
            // Both add-lock entry points use flag 1, which addLockDialog restricts by role.
            R.id.tv_empty_add_lock, R.id.iv_add_lock -> {//添加锁
                addLockDialog(1)
            }
            R.id.tv_bind_lock -> {//绑定锁
                addLockDialog(0)
            }
            R.id.tv_record -> {//不锁工单开锁记录
                // The event is sticky, so UnlockedRecordActivity can still receive boxId when it
                // subscribes after starting.
                EventBus.getDefault().postSticky(boxId)
                startActivity(Intent(this, UnlockedRecordActivity::class.java))
            }
            R.id.tv_change -> {//切换状态
                changeStatus()
            }
            R.id.tv_warn -> {//报警
                var intent = Intent(this, WarnRecordActivity::class.java)
                intent.putExtra("boxName", tv_serial.text.toString())
                intent.putExtra("boxId", mBoxId.toString())
                startActivity(intent)
            }
            R.id.tv_log -> {
                var intent = Intent(this, LoggerActivity::class.java)
                intent.putExtra("boxId", boxId)
                startActivity(intent)
            }


        }
    }

    /**
     * The dialog's confirm action is an UnbindSure built with this activity.
     */
    private fun unbindLock() {
        var dialog = ConfimDialog(this, "确定要解绑智能锁？")
        dialog.show()
        dialog.setSure(UnbindSure(this))

    }

    /**
     * Number of open work orders from initCount; it gates the work-order button.
     */
    var count = 0
    private fun initCount() {
        // The first argument is empty and the serial is sent as the second.
        NetWorks.count("", mSerial, object : MySubscriber<CountBean>(this, true) {
            override fun onNext(t: CountBean?) {
                // The refresh layout is looked up again, so a missing view is skipped rather than
                // dereferenced.
                if (findViewById<SmartRefreshLayout>(R.id.refresh) != null) {
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                }
                count = t!!.count
                tv_count.text = count.toString() + "条未处理工单"
            }
        })
    }

    /**
     * The dialog's confirm action is a ChangeStatusSure built with this activity.
     */
    private fun changeStatus() {
        var dialog = ConfimDialog(this, "确定要切换开锁方式？")
        dialog.show()
        dialog.setSure(ChangeStatusSure(this))

    }

    /**
     * 开锁步骤
     */
    private fun checkAndDo() {
        // Builds an EventBean from the selected door's lock mac and serial and an EntryActivity
        // intent. It hands both, with the position, to CheckAndDoSubscriber for the server check,
        // using the user id from shared preferences. The open button sits in a panel that is
        // visible only when that door has a lock.
        var intent = Intent(this, EntryActivity::class.java)
        var eventBean = EventBean()

        val position = tab.selectedTabPosition
        eventBean.mac = mDoorList!![position].lock.mac
        eventBean.serialNo = mDoorList!![position].lock.serialNo
        var id = SharedpreferencesUtil.getValueFromSharedMy("id", this, "")
        NetWorks.check("", id, mDoorList!![position].lock.serialNo, CheckAndDoSubscriber(this@DetailActivity, eventBean, intent, position, context = this, isLoading = true))
    }

    //刷新View初始化
    fun initView() {
        // Flag "0" sends mSerial as the lock number; any other flag sends it as the box id. The
        // other argument is left empty either way.
        var serial = ""//光交箱id
        var lockSerial = ""//智控锁编号
        if (mFlag == "0") {
            lockSerial = mSerial
        } else {
            serial = mSerial
        }

        NetWorks.boxDetail(serial,
            lockSerial,
            object : MySubscriber<Response<BoxDetailBean>>(this, true) {
                override fun onNext(t: Response<BoxDetailBean>?) {
                    // A non-200 response changes nothing on screen, and the refresh indicator is
                    // not finished on that path.
                    if (t!!.code() == 200) {
                        //停止刷新
                        if (findViewById<SmartRefreshLayout>(R.id.refresh) != null) {
                            findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                        }

                        val body = t.body()
                        //光交箱详情
                        mBoxId = body.id
                        boxId = body.id.toString()
                        tv_serial.text = body.serialNo
                        tv_openStatus.text = body.openStatus
                        if (tv_openStatus.text.toString() == "关闭") {
                            Utils.setTextLeft(tv_openStatus, this@DetailActivity, R.mipmap.icon_door_closed)
                        } else {
                            Utils.setTextLeft(tv_openStatus, this@DetailActivity, R.mipmap.icon_locker_locked)
                        }
                        tv_openType.text = body.openType
                        tv_location.text = body.location
                        val latitude = Utils.setText(body.latitude)
                        val longitude = Utils.setText(body.longitude)
                        tv_lon_lat.text = latitude + "," + longitude
                        tv_tel.text = body.linkman.tel
                        tv_name.text = body.linkman.name
                        //设置门列表
                        mDoorList!!.clear()
                        tab.removeAllTabs()  //移除原tab
                        viewList.clear()
                        ll_binded.removeAllViews()
                        mDoorList!!.addAll(t.body().doorList)
                        //未绑定锁
                        if (mDoorList!!.size == 0) {
                            ll_empty.visibility = View.VISIBLE
                            ll_doors.visibility = View.GONE

                        } else {
                            ll_empty.visibility = View.GONE
                            ll_doors.visibility = View.VISIBLE
                        }

                        //tab 添加门标题
                        for (i in 0 until mDoorList!!.size) {
                            // Tabs are added unselected so onTabSelected does not fire while
                            // viewList is still empty.
                            tab.addTab(tab.newTab().setText(mDoorList!![i].name), false)
                        }

                        //lock
                        for (i in 0 until mDoorList!!.size) {
                            // Inflated with no parent; it is attached by addView further down.
                            var view =
                                LayoutInflater.from(this@DetailActivity)
                                    .inflate(R.layout.fragment_lock, null)
                            // Every panel starts hidden; the locked or unlocked branch below may
                            // show it again.
                            view.visibility = View.GONE
                            viewList.add(view)
                            // These fields are rebound for each new panel. After the loop they
                            // point at the last panel until the tab-0 selection below rebinds
                            // them.
                            mLockSerial = view.findViewById(R.id.tv_lock_serial)
                            mLockStatus = view.findViewById(R.id.tv_lock_status)
                            mLockTel = view.findViewById(R.id.tv_lock_tel)
                            mLockPerson = view.findViewById(R.id.tv_lock_person)
                            mPowerPercent = view.findViewById(R.id.tv_power_percent)
                            mBatVoltage = view.findViewById(R.id.tv_bat_voltage)
                            mLockUnBind = view.findViewById(R.id.tv_lock_unbind)
                            mLockRepair = view.findViewById(R.id.tv_lock_repair)
                            mOpenLock = view.findViewById(R.id.tv_open_lock)
                            // Click listeners are set once per panel here, and onTabSelected does
                            // not set them again.
                            mOpenLock!!.setOnClickListener(this@DetailActivity)
                            mLockUnBind!!.setOnClickListener(this@DetailActivity)
                            mLockRepair!!.setOnClickListener(this@DetailActivity)
                            ll_binded.addView(view)
                            //局部刷新
                            if (mDoorList!![i].lock == null) { //未绑定锁
                                ll_unbind_lock.visibility = View.VISIBLE
                                viewList[i].visibility = View.GONE
                            } else {//绑定
                                ll_unbind_lock.visibility = View.GONE
                                viewList[i].visibility = View.VISIBLE
                                var lock = mDoorList!![i].lock
                                mLockSerial!!.text = "智控锁：" + (lock.serialNo)
                                mLockStatus!!.text = (lock.openStatus)
                                if (mLockStatus!!.text == "开启") {
                                    Utils.setTextRight(
                                        mLockStatus!!,
                                        this@DetailActivity,
                                        R.mipmap.pic_locker_unlocked
                                    )
                                } else if (mLockStatus!!.text == "关闭") {
                                    Utils.setTextRight(
                                        mLockStatus!!,
                                        this@DetailActivity,
                                        R.mipmap.locker_locked
                                    )
                                }
                            }
                        }

                        //联系人
                        mTel = (body.linkman.tel)
                        mPerson = (body.linkman.name)

                        //显示一个页面
                        if (mDoorList!!.size != 0) {
                            // Selecting tab 0 runs onTabSelected, which shows only door 0's panel
                            // and fills its contact and readings.
                            tab.getTabAt(0)!!.select()
                        }

                        // Runs on every successful refresh, after the door list and tab selection
                        // are in place.
                        initLastData()
                        //开启webSocket
                        startWebSocket()
                    }

                }
            })


    }

    /**
     * 初始化最新数据
     */
    private fun initLastData() {
        // Only the door at selectedTabPosition gets values written now; other doors pick theirs
        // from mLastData in onTabSelected. With no doors the outer loop is empty, so
        // selectedTabPosition is never used as an index.
        NetWorks.lastData(
            boxId,
            object : MySubscriber<Response<ArrayList<DataBean>>>(this@DetailActivity, false) {
                override fun onNext(t: Response<ArrayList<DataBean>>?) {
                    if (t!!.code() == 200) {
                        mLastData = t.body()
                        for (doorList in mDoorList!!) {
                            if (mLastData.size != 0) {
                                for (lastData in mLastData) {
                                    if (doorList.id == lastData.doorId && doorList == mDoorList!![tab.selectedTabPosition]) {
                                        val df = DecimalFormat("00.00%")
                                        mPowerPercent!!.text = df.format(lastData.electric)
                                        var batVoltage = (lastData.bat_voltage).toDouble()
                                        mBatVoltage!!.text = "${batVoltage / 1000}V"
                                        tv_temp.text = "${lastData.temperature}℃"
                                        tv_hum.text = df.format(lastData.humidity)

                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * 添加锁
     * flag 0 为绑定， 1为添加锁
     */
    private fun addLockDialog(flag: Int) {
        // Flag 0 binds a lock to the selected door's id. Flag 1 adds a lock only when the role
        // string contains superManager, boxManager or boxEngineer; other roles get no dialog and
        // no message.
        var dialog: AddLockDialog? = null
        if (flag == 0) {
            //传当前门的id
            var door = mDoorList!![tab.selectedTabPosition].id.toString()
            dialog = AddLockDialog(
                this@DetailActivity,
                mLat,
                mLon,
                mSerial,
                door,
                flag
            )
        } else if (mRole.contains("superManager") || mRole.contains("boxManager") || mRole.contains(
                "boxEngineer"
            )
        ) {
            dialog = AddLockDialog(this@DetailActivity, mLat, mLon, mSerial, "", flag)
        }

        if (dialog != null) {
            dialog.show()
            // The scan callback keeps the dialog's EditText so the request-code-0 result can be
            // written into it.
            dialog.setScan(object : AddLockDialog.scan {
                override fun onClick(et: EditText) {
                    mEdtScan = et
                    var intent = Intent(this@DetailActivity, CaptureActivity::class.java)
                    startActivityForResult(intent, 0)
                }
            })
            //添加刷新接口
            dialog.setRefresh(object : AddLockDialog.refresh {
                // A successful add or bind inside the dialog reloads the whole detail through
                // initView.
                override fun onrefresh() {
                    initView()
                }

            })
        }

    }

    //手动纠偏
    private fun showErrorCorrect() {
        // The dialog's locate button starts a one-off high-accuracy fix that fills its two
        // EditTexts; its refresh reloads the detail.
        var dialog = ErrorCorrectionDialog(this@DetailActivity, mLat, mLon, boxId)
        dialog.show()
        dialog.setGetLon(object : ErrorCorrectionDialog.getLon {
            override fun onClick(lat: EditText, lon: EditText) {
                initLocation(lat, lon)
            }

        })
        //添加刷新接口
        dialog.setRefresh(object : ErrorCorrectionDialog.refresh {
            override fun onrefresh() {
                initView()
            }

        })

    }

    //定位
    private fun initLocation() {
        //初始化定位
        mlocationClient = AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mlocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()
        // A SignIn-purpose option is applied first and location is restarted. After that,
        // mLocationOption (Device_Sensors, 2000 ms interval, cache off) is set and location starts
        // again for periodic fixes.
        var mOption = AMapLocationClientOption();
        mOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (null != mlocationClient) {
            mlocationClient.setLocationOption(mOption);
            //设置场景模式后调用一次stop，再调用start
            mlocationClient.stopLocation();
            mlocationClient.startLocation();
        }
//设置定位模式为 Device_Sensors仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
//设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
//关闭定位缓存
        mLocationOption.setLocationCacheEnable(false)
//设置定位参数
        mlocationClient.setLocationOption(mLocationOption);

// 每隔固定时间发起一次定位请求
        mlocationClient.startLocation();

    }

    /**
     * Reports only whether the GPS provider is enabled; network location is not considered.
     */
    private fun isOpen(): Boolean {
        val locationManager: LocationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        return gps//判断GPS是否开启
    }

    private fun initLocation(lat: EditText, lon: EditText) {
        // Overwrites the mlocationClient field, which mLocationListener also uses to stop
        // location.
        mlocationClient = AMapLocationClient(this);
        mLocationOption = AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                if (amapLocation != null) {
                    if (amapLocation!!.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        lat.setText(Utils.setText(amapLocation.latitude))
                        // Utils.setText formats each coordinate before it goes into the EditText.
                        lon.setText(Utils.setText(amapLocation.longitude))

                        //销毁
                        if (mlocationClient != null)
                            // The client is destroyed after the first good fix, so the fields are
                            // filled only once per press.
                            mlocationClient.onDestroy()

                    } else {
                        //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                        Log.e(
                            "AmapError", "location Error, ErrCode:"
                                    + amapLocation.errorCode + ", errInfo:"
                                    + amapLocation.errorInfo
                        );
                    }
                }
            }

        });
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000)
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 每隔固定时间发起一次定位请求，定位成功后销毁客户端
        mlocationClient.startLocation();
    }

    private fun initDistance() {
        // A 200 response sets distance. A 500 or 403 shows errorMessage parsed from the error
        // body. Any other code is ignored, and an IOException while reading the body is only
        // printed.
        NetWorks.distance(mSerial, object : MySubscriber<Response<DistanceBean>>(this, false) {
            override fun onNext(t: Response<DistanceBean>?) {
                if (t!!.code() == 200) {
                    distance = t.body().distance
                } else if (t.code() == 500 || t.code() == 403) {
                    try {
                        var jsonStr = t.errorBody()!!.string()
                        var bean = Gson().fromJson(jsonStr, BaseBean::class.java)
                        ToastUtils.showToast(bean!!.errorMessage)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }

        })
    }

    private fun gmoServiceBind(longitude: Double, latitude: Double) {
        Logger.e("sfy", "绑定服务")
        var intent = Intent(this, GmoService::class.java)
        // GmoService receives the serial as "code", plus the fix coordinates and the alarm
        // distance.
        intent.putExtra("code", mSerial)
        intent.putExtra("longitude", longitude)
        intent.putExtra("latitude", latitude)
        intent.putExtra("distance", distance)
        // isBind records bindService's return value; onDestroy unbinds only when it is true.
        isBind = bindService(intent, myConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Set when the service connects; nothing clears it on disconnect.
     */
    private var binder: GmoService.MyBind? = null
    private var myConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The IBinder is cast to GmoService.MyBind, and regist() is called as soon as it
            // connects.
            binder = service as GmoService.MyBind
            binder!!.regist()
        }

    }
    var isBind = false
    private var isBoxOpen = false//默认关着的

    /**
     * 开锁
     */
    fun nbIotOpenLock(serialNo: String?) {
        // The dialog is cancelable, so the user can dismiss it on paths that do not dismiss it.
        waitDialog = WaitDialog(this)
        waitDialog!!.setCancelable(true)
        waitDialog!!.setMessage("正在开锁,请稍后。。。")
        waitDialog!!.show()
        // A new Retrofit instance is built on each call, with base URL Logger.API_SERVER and the
        // shared OkHttp client.
        val retrofit = Retrofit.Builder()
            .baseUrl(Logger.API_SERVER)
            .client(OkHttp3Utils.getOkHttpClient())
            .build()
        val requestServices = retrofit.create(InterfaceBean.open::class.java)
        val call = requestServices.getString(serialNo!!)
        Logger.e("code", serialNo)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>?) {
                Logger.e("response", response!!.code().toString())
                // 200 shows success and dismisses the dialog, 401 shows the expired-login toast,
                // and every other code is decoded from the error body.
                if (response.code() == 200) {
                    if (waitDialog != null) {
                        ToastUtils.showToast("智能锁已开启")
                        waitDialog!!.dismiss()
                    }

                } else if (response.code() == 401) {
                    ToastUtils.showToast("登录已过期，请重新登录")

                } else {
                    // The error body can be read only once, so it is kept in str for parsing.
                    var str = response!!.errorBody()!!.string()
                    // An empty, non-JSON or message-less body shows the same toast as a failed call.
                    var bean = try { Gson().fromJson(str, BaseBean::class.java) } catch (e: JsonSyntaxException) { null }
                    if (bean?.errorMessage == null) {
                        ToastUtils.showToast("出错了！")
                    } else if (bean.errorMessage!!.contains("已经开启")) {
                        ToastUtils.showToast(bean!!.errorMessage)
                    } else if (bean.errorMessage!!.contains("你没有操作权限")) {
                        ToastUtils.showToast(bean!!.errorMessage)
                        finish()
                    } else {
                        ToastUtils.showToast(bean.errorMessage)
                    }

                    if (waitDialog != null) {
                        waitDialog!!.dismiss()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>?, t: Throwable?) {
                // A network failure shows the generic toast only.
                ToastUtils.showToast("出错了！")

            }
        })
    }


    /**
     * Request 0 returns a scan for the add-lock dialog field. Request 1 opens the scanned lock
     * directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> {//扫描二维码
                var result = ""
                if (data != null) {
                    // Missing extras return without touching mEdtScan, while null data writes an
                    // empty string into it.
                    val bundle = data.extras ?: return
                    if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS)
                        result = bundle.getString(CodeUtils.RESULT_STRING)
                    else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show()
                    }

                }
                // A failed decode also writes the empty result, clearing the field.
                mEdtScan!!.setText(result)
            }
            1 -> {//扫描二维码
                if (data != null) {
                    val bundle = data.extras
                    if (bundle != null) {
                        if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                            var result = bundle.getString(CodeUtils.RESULT_STRING)!!
                            // Whitespace is trimmed and newlines and tabs are removed, e.g. "
                            // 1234\n" becomes "1234" before the open request.
                            result = result.trim().replace("\n", "").replace("\t", "")
                            nbIotOpenLock(result)
                        } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                            Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show()
                        }
                    }


                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // For back, super is not called, so the default back handling is skipped and alarm()
        // decides whether to leave.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        alarm()
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The STOMP socket is closed first; the service is unbound only if bindService succeeded,
        // since unbinding an unbound connection throws.
        if (mStompClient != null) {
            mStompClient!!.disconnect()
        }
        MyApplication.getInstance().getGeo().removeGeoFence()
        Logger.e("sfy", "dddddddd")
        Logger.e("isBind", isBind.toString())

        if (isBind)
            unbindService(myConnection)
        stopService(Intent(this, GmoService::class.java)) //停止服务
    }

    private var mStompClient: StompClient? = null
    private fun startWebSocket() {
        val first = mStompClient == null
        if (first)
            // The server address comes from the system property smartgj.server.ws, or a built-in
            // default, with the endpoint path appended.
            mStompClient = Stomp.over(WebSocket::class.java, System.getProperty("smartgj.server.ws", "ws://203.0.113.13:8999") + "/endpointWisely/websocket")
        mStompClient!!.connect()
        Log.e("sfy", "开始连接")
        // A refresh reconnects a dropped socket; the first load's listener serves every connection.
        if (!first) return
        // Only the first call subscribes to lifecycle events. On each OPENED it registers the box
        // topic, then one topic per bound lock, using mDoorList as it is at that moment.
        mStompClient!!.lifecycle().subscribe { lifecycleEvent ->
            when (lifecycleEvent.type) {
                LifecycleEvent.Type.OPENED -> {
                    Log.e("sfy", "Stomp connection opened连接已开启")
                    registerStompTopicBox()
                    try {
                        //订阅每把已绑定锁的状态
                        for (i in 0 until mDoorList!!.size) {
                            // Doors with no lock are skipped; any exception while registering is
                            // logged so the box topic stays registered.
                            if (mDoorList!![i].lock != null) {
                                registerStompTopicLock(mDoorList!![i].lock.serialNo)
                            }
                        }
                    } catch (e: Exception) {
                        Logger.e("sfy", "lock" + e.toString())
                    }
                }
                LifecycleEvent.Type.ERROR -> {
                    Log.e("sfy", "Stomp Error", lifecycleEvent.exception)
                }
                LifecycleEvent.Type.CLOSED -> Log.e("sfy", "Stomp connection closed")
            }
        }

    }

    /**
     * 接收锁的socket信息
     */
    private fun registerStompTopicLock(serialNo: String) {
        Log.e("registerStompTopicLock", "registerStompTopicLock")
        // The topic path combines Logger.API_UUID and the lock serial; LockTopicAction receives
        // the messages for that serial.
        mStompClient!!.topic("/topic/${Logger.API_UUID}/broadcast/lock/status/$serialNo").subscribe(LockTopicAction(this, serialNo))
    }

    /**
     * 接收光交箱socket信息
     */
    private fun registerStompTopicBox() {
        Logger.e("registerStompTopicBox", "registerStompTopicBox")
        try {
            // The box topic uses mSerial, so with flag "0" the path holds the lock number. A
            // failure to subscribe is logged and not rethrown.
            mStompClient!!.topic("/topic/${Logger.API_UUID}/broadcast/box/status/$mSerial").subscribe(BoxTopicAction(this))
        } catch (e: Exception) {
            Logger.e("sfy", "box" + e.toString())
        }
    }


}

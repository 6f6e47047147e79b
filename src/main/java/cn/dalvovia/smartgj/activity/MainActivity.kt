/*
 * Hosts the app's four bottom tabs and a floating open button that fans out two arc icons: one
 * leads to a lock list, the other to a QR scan. On creation it starts AMap location updates, reads
 * the stored role, registers the tabs and requests the user's boxes for that role. The reply fills
 * mBtList and is also written to shared preferences under "macList", with each box's pending work
 * orders for non-manager roles; the request repeats on every resume. A scan result comes back
 * through onActivityResult and, for maintenance roles, is checked on the server before
 * DetailActivity opens. mIconsClosed ties the click handlers to showIcon and closeIcon.
 */
package cn.dalvovia.smartgj.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.TabHost
import android.widget.TextView
import android.widget.Toast

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.DistrictsBean
import cn.dalvovia.smartgj.bean.ExistBean
import cn.dalvovia.smartgj.bean.LocalBean
import cn.dalvovia.smartgj.bean.StatusBean
import cn.dalvovia.smartgj.bean.WorkOrderBean
import cn.dalvovia.smartgj.fragment.BoxFragment
import cn.dalvovia.smartgj.fragment.FunctionFragment
import cn.dalvovia.smartgj.fragment.HomeFragment
import cn.dalvovia.smartgj.fragment.MineFragment
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.ActivityCollector
import cn.dalvovia.smartgj.util.FragmentTabManager
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.PermissionListener
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils
import cn.dalvovia.smartgj.zxing.CaptureActivity

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.uuzuche.lib_zxing.activity.CodeUtils

import java.util.Timer
import java.util.TimerTask

import retrofit2.Response

/**
 * Registers itself as the click listener for the four tab labels and the three open-button views,
 * so every tap on them goes through onClick.
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    private val TAG = "MainActivity"
    /**
     * Set by the first back press and cleared by a timer 2 s later; a second press while it is
     * still true exits the app.
     */
    private var isExit: Boolean = false
    private val LOCATION_PERMISSION_CODE = 100
    private val STORAGE_PERMISSION_CODE = 101
    private var mFragmentTabManager: FragmentTabManager? = null
    /**
     * True while the two arc icons are hidden; every call to showIcon goes with setting it false
     * and every call to closeIcon with setting it true, so the flag and the animations must change
     * together.
     */
    private var mIconsClosed = true

    /**
     * Replaced wholesale by each successful box request and read by the left arc icon, which hands
     * it on as a parcelable list; it stays empty until the first reply arrives.
     */
    var mBtList = ArrayList<StatusBean.ContentBean>()

    /**
     * Filled only for maintenance and box-engineer roles; for any other role it stays empty and is
     * sent that way in the box request.
     */
    private var mAccountId = ""
    var mRole: String = ""
    /**
     * Comma-joined district ids, non-empty only for box and super managers; kept in a field so
     * onResume can repeat the request with the same value.
     */
    var mDistrictIds = ""

    private var mlocationClient: AMapLocationClient? = null //定位
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Overwritten with the city code of each successful location fix.
     */
    private var mCityCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStatusBar(true, false, R.color.white)
        initView()
    }

    private fun initView() {
        // Location starts before anything else, so fixes can arrive while the tabs are still being
        // set up.
        initLocation()
        // The role checks below use contains, so a role string naming several roles can match more
        // than one branch; the manager branch is tested first and wins.
        mRole = SharedpreferencesUtil.getValueFromSharedMy("role", this, "")
        mFragmentTabManager = FragmentTabManager(this, supportFragmentManager, R.id.ll_content)
        mFragmentTabManager!!.addTab("main", HomeFragment::class.java, null)
        mFragmentTabManager!!.addTab("box", BoxFragment::class.java, null)
        mFragmentTabManager!!.addTab("function", FunctionFragment::class.java, null)
        mFragmentTabManager!!.addTab("mine", MineFragment::class.java, null)
        mFragmentTabManager!!.setOnTabChangedListener(object : TabHost.OnTabChangeListener {
            override fun onTabChanged(tabId: String) {
                onTabChange(tabId)
            }
        })
        // Selecting "main" explicitly makes home the starting tab and fires the listener, so the
        // labels' selected state matches from the start.
        mFragmentTabManager!!.changeTab("main")
        findViewById<TextView>(R.id.tv_main).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_box).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_function).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_mine).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_open).setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_open_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_open_right).setOnClickListener(this)

        // Managers are scoped by district, and maintenance and box-engineer roles by their own
        // account id; any other role sends neither, and the request goes out with both empty.
        if (mRole.contains("boxManager") || mRole.contains("superManager")) {
            //说明是运营经理或超管
            val districts = SharedpreferencesUtil.getValueFromSharedMy("districts", this, "")
            // The TypeToken keeps the generic element type, so Gson builds DistrictsBean objects
            // instead of plain maps.
            val type = object : TypeToken<ArrayList<DistrictsBean>>() {}.type
            val fromJson = Gson().fromJson<ArrayList<DistrictsBean>>(districts, type)
            val ids = StringBuffer()
            var i = 0
            // Joins the ids with commas and no trailing separator: ids 3, 7 and 9 give "3,7,9", a
            // single id gives "3", and an empty array gives "".
            while (i < fromJson.size) {
                if (i < fromJson.size - 1) {
                    ids.append(fromJson[i].id.toString()).append(",")
                } else {
                    ids.append(fromJson[i].id.toString())
                }
                i++
            }
            mDistrictIds = ids.toString()

        } else if (mRole.contains("maintainManager") || mRole.contains("maintainEngineer") || mRole.contains("boxEngineer")) {
            //说明是维修经理或工程师
            mAccountId = SharedpreferencesUtil.getValueFromSharedMy("id", this, "")
        }
        initMyBox(mDistrictIds)
    }

    private fun initMyBox(districtIds: String) {

        // "BT" and the three empty strings are fixed query arguments; this subscriber is created
        // with true, while the nested order requests pass false.
        NetWorks.allMyBox("", "", "", districtIds, mAccountId, "BT", object : MySubscriber<Response<List<StatusBean.ContentBean>>>(this@MainActivity, true) {
            override fun onNext(t: Response<List<StatusBean.ContentBean>>?) {
                // Only a 200 reply replaces mBtList; any other code leaves both the previous list
                // and the stored "macList" untouched.
                if (t!!.code() == 200) {
                    mBtList.clear()
                    mBtList.addAll(t.body())
                    val mMacList = ArrayList<LocalBean>()
                    var replies = 0
                    // An empty reply still overwrites "macList" with an empty JSON array, so boxes
                    // from an earlier call do not linger.
                    if (mBtList.size == 0) {
                        SharedpreferencesUtil.saveToSharedpre("macList", "[]", this@MainActivity)
                    } else {
                        for (i in 0 until mBtList.size) {
                            val localBean = LocalBean()
                            // A box without a lock still produces a LocalBean, just with no mac or
                            // serial number set.
                            if (mBtList[i].getLock() != null) {
                                val mac = mBtList[i].getLock().getMac()
                                localBean.mac = mac
                                localBean.serialNo = mBtList[i].getLock().getSerialNo()
                            }

                            // Each box gets its own new order list, so every LocalBean keeps its
                            // own orders even though the callbacks run later.
                            val mListorder = ArrayList<WorkOrderBean.ContentBean>()
                            Logger.e("role", mRole)

                            // Managers get every box with an empty order list and no extra
                            // requests; the list is serialized once, when the loop reaches the
                            // last index.
                            if (mRole.contains("superManager") || mRole.contains("boxManager")) {

                                localBean.workOrderBeanList = mListorder
                                mMacList.add(localBean)

                                if (i == mBtList.size - 1) {
                                    val toJson = Gson().toJson(mMacList)
                                    Logger.e("sfy", "mac==$toJson")
                                    SharedpreferencesUtil.saveToSharedpre("macList", toJson, this@MainActivity)
                                }

                            } else {
                                // Other roles fetch pending orders with one request per box, keyed
                                // by serial number; the requests run asynchronously, so entries
                                // join mMacList in the order replies arrive, not in loop order.
                                NetWorks.orderTodo("0", "1000", mBtList[i].getSerialNo(), "", object : MySubscriber<Response<WorkOrderBean>>(this@MainActivity, false) {
                                    override fun onNext(response: Response<WorkOrderBean>?) {
                                        if (response!!.code() == 200) {
                                            val body = response.body()
                                            // A box is added only when its reply has a non-null
                                            // body, a nonzero totalElements and non-null content;
                                            // boxes with no pending orders are left out of
                                            // mMacList.
                                            if (body != null && body.totalElements != 0 && body.content != null) {
                                                mListorder.addAll(body.content!!)
                                                localBean.workOrderBeanList = mListorder
                                                mMacList.add(localBean)
                                            }
                                        }
                                        // The write waits for the replies of all boxes, whatever
                                        // they hold, and stores whatever mMacList holds then.
                                        if (++replies == mBtList.size) {
                                            //说明循环完成，存库
                                            val toJson = Gson().toJson(mMacList)
                                            Logger.e("orderTodo", "mac==$toJson")
                                            SharedpreferencesUtil.saveToSharedpre("macList", toJson, this@MainActivity)
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onClick(view: View?) {
        // Each tab branch switches the fragment and passes the checked icon for its own label, and
        // the plain icon for the other three, to Utils.setTextTop; it also collapses the arc icons
        // if they are showing.
        when (view!!.id) {
            R.id.tv_box -> {
                Utils.setTextTop(findViewById<TextView>(R.id.tv_main), this, R.mipmap.icons_home)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_box), this, R.mipmap.icons_box_checked)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_function), this, R.mipmap.icons_functions)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_mine), this, R.mipmap.icons_me)

                mFragmentTabManager!!.changeTab("box")
                if (!mIconsClosed) {
                    //如果图标已显示了
                    closeIcon()
                    mIconsClosed = true
                }
            }
            R.id.tv_main -> {
                Utils.setTextTop(findViewById<TextView>(R.id.tv_main), this, R.mipmap.icons_home_checked)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_box), this, R.mipmap.icons_box)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_function), this, R.mipmap.icons_functions)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_mine), this, R.mipmap.icons_me)

                mFragmentTabManager!!.changeTab("main")
                if (!mIconsClosed) {
                    //如果图标已显示了
                    closeIcon()
                    mIconsClosed = true
                }
            }
            R.id.tv_function -> {

                mFragmentTabManager!!.changeTab("function")

                Utils.setTextTop(findViewById<TextView>(R.id.tv_main), this, R.mipmap.icons_home)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_box), this, R.mipmap.icons_box)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_function), this, R.mipmap.icons_functions_checked)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_mine), this, R.mipmap.icons_me)
                if (!mIconsClosed) {
                    //如果图标已显示了
                    closeIcon()
                    mIconsClosed = true
                }
            }
            R.id.tv_mine -> {
                mFragmentTabManager!!.changeTab("mine")

                Utils.setTextTop(findViewById<TextView>(R.id.tv_main), this, R.mipmap.icons_home)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_box), this, R.mipmap.icons_box)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_function), this, R.mipmap.icons_functions)
                Utils.setTextTop(findViewById<TextView>(R.id.tv_mine), this, R.mipmap.icons_me_checked)
                if (!mIconsClosed) {
                    //如果图标已显示了
                    closeIcon()
                    mIconsClosed = true
                }
            }
            // Toggles the arc: with mIconsClosed true the icons fan out and the flag flips to false,
            // and a second tap pulls them back.
            R.id.tv_open -> {
                if (mIconsClosed) {
                    showIcon()
                    mIconsClosed = false
                } else {
                    closeIcon()
                    mIconsClosed = true
                }

            }

            R.id.tv_open_left -> {

                if (!mIconsClosed) {
                    //如果图标已显示了
                    closeIcon()
                    mIconsClosed = true
                }
                // The size check keeps EntryActivity from opening with nothing to unlock; flag "0"
                // travels along with the list.
                if (mBtList != null && mBtList.size != 0) {
                    val intent = Intent(this@MainActivity, EntryActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("flag", "0")
                    bundle.putParcelableArrayList("btList", mBtList)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    ToastUtils.showToast("没有可以开锁的")
                }
            }
            R.id.tv_open_right -> {
                // Phone state, both location levels, external storage and camera are requested
                // together, and scanning starts only when all of them are granted.
                val permission = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)

                BaseActivity.requestRuntimePermission(permission, object : PermissionListener {
                    override fun onGranted() {
                        if (isGpsOpen()) {
                            val intent = Intent(this@MainActivity, CaptureActivity::class.java)
                            // Request code 0 is the one onActivityResult handles.
                            startActivityForResult(intent, 0)
                        } else {
                            // Network-based location alone is not enough here, because isGpsOpen
                            // checks only the GPS provider.
                            ToastUtils.showToast("必须打开GPS才能进行开箱操作")
                        }
                    }

                    override fun onDenied(deniedPermission: List<String>) {
                        ToastUtils.showToast("必须打开定位和拍照才可进行开箱")
                        Logger.e("list", deniedPermission.toString ())
                    }
                })

                // Runs right after the permission request is issued rather than after its answer,
                // so the icons collapse whether or not scanning starts.
                if (!mIconsClosed) {
                    //如果图标已显示了
                    closeIcon()
                    mIconsClosed = true
                }
            }
        }
    }

    private fun isGpsOpen(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 通过GPS卫星定位
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // Gives the same result as returning gps directly.
        return if (gps)
        {
            true
        } else false
    }

    /**
     * 标签改变时改变底部菜单的显示
     * @param tabId
     */
    private fun onTabChange(tabId: String) {
        // Keeps each label's selected state in step with the active tab whenever the tab manager
        // reports a change.
        findViewById<TextView>(R.id.tv_main).setSelected(tabId == "main")
        findViewById<TextView>(R.id.tv_box).setSelected(tabId == "box")
        findViewById<TextView>(R.id.tv_function).setSelected(tabId == "function")
        findViewById<TextView>(R.id.tv_mine).setSelected(tabId == "mine")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> if (data != null) {
                val bundle = data.extras
                if (bundle != null) {
                    // result_type 1 carries a decoded string and 2 means decoding failed; any
                    // other value is ignored without feedback.
                    if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                        val result = bundle.getString(CodeUtils.RESULT_STRING)
                        // Trims the string and strips newlines and tabs, so " AB12\t\n" becomes
                        // "AB12"; the emptiness test and the server check use this cleaned value.
                        val replace = result!!.trim().replace("\n", "").replace("\t", "")

                        if (!TextUtils.isEmpty(replace)) {
                            // Maintenance roles must pass a server check first; every other role
                            // opens DetailActivity directly with the cleaned string.
                            if (mRole.contains("maintainEngineer") || mRole.contains("maintainManager")) {
                                checkAndDo(replace)
                            } else {
                                val intent = Intent(this, DetailActivity::class.java)
                                intent.putExtra("serial", replace)
                                intent.putExtra("boxId", "")
                                intent.putExtra("flag", "0")
                                startActivity(intent)
                            }

                        } else {
                            ToastUtils.showToast("没有结果")
                        }


                    } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun checkAndDo(result: String) {
        // Reads the account id fresh from preferences rather than using mAccountId, so it is
        // present even for roles that left that field empty.
        val accountId = SharedpreferencesUtil.getValueFromSharedMy("id", this, "")
        NetWorks.check("", accountId, result, object : MySubscriber<Response<ExistBean>>(this@MainActivity, true) {
            override fun onNext(t: Response<ExistBean>?) {
                if (t!!.code() == 200) {
                    val existBean = t.body()
                    // DetailActivity opens only when isResult is true; otherwise a no-permission
                    // toast shows and nothing opens.
                    if (existBean.isResult) {
                        val intent = Intent(this@MainActivity, DetailActivity::class.java)
                        intent.putExtra("serial", result)
                        intent.putExtra("boxId", "")
                        intent.putExtra("flag", "0")
                        startActivity(intent)
                    } else {
                        ToastUtils.showToast("您没有权限")
                    }

                }
            }
        })

    }

    /**
     * 打开圆弧图标
     */
    private fun showIcon() {

        // All three animations share this duration, so the button and both icons start and finish
        // together; the arc radius below is 30% of the shorter screen side, 324 px on a screen
        // 1080 px wide.
        val duration = 600f
        // 圆的半径
        val radius = getScreenWidth() * 0.3f
        // 自定义差值器 参数分别表示两个控制点
        val interpolator = getInterpolator(0.2f, 1f, 0.2f, 1f)

        // 计算两个点距离原点的位移
        val startAngle2 = (Math.PI * 2 / 3).toFloat()
        // Angles are measured from the positive x axis: 2π/3 (120°) puts the left icon up and to
        // the left, and π/3 (60°) puts the right icon up and to the right.
        val startAngle3 = (Math.PI / 3).toFloat()

        val translationX_icon1 = (Math.cos(startAngle2.toDouble()) * radius).toFloat() + 0
        // Screen y grows downward, so the sine is negated to move the icons up; with radius 324,
        // the left icon goes to about (-162, -281) and the right one to about (162, -281).
        val translationY_icon1 = -(Math.sin(startAngle2.toDouble()) * radius).toFloat() + 0

        val translationX_icon2 = (Math.cos(startAngle3.toDouble()) * radius).toFloat() + 0
        val translationY_icon2 = -(Math.sin(startAngle3.toDouble()) * radius).toFloat() + 0

        // The open button is animated to rotation 0 and scale 1, so it ends in its resting pose
        // whether the arc is opening or closing.
        findViewById<TextView>(R.id.tv_open).animate().rotation(0f).scaleX(1.0f).scaleY(1.0f).setDuration(duration.toLong()).setInterpolator(interpolator) // 自定义差值器 参数分别表示两个控制点
        // PathInterpolator reads its arguments as (x1, y1, x2, y2), so both control points are
        // (0.2, 1): a fast start that eases into a slow finish.
        findViewById<ImageView>(R.id.tv_open_left).animate().alpha(1.0f).translationX(translationX_icon1).translationY(translationY_icon1).setDuration(duration.toLong()).setInterpolator(interpolator)
        findViewById<ImageView>(R.id.tv_open_right).animate().alpha(1.0f).translationX(translationX_icon2).translationY(translationY_icon2).setDuration(duration.toLong()).setInterpolator(interpolator) // 自定义差值器 参数分别表示两个控制点
    }

    /**
     * 关闭圆弧图标
     */
    private fun closeIcon() {

        val duration = 600f
        // 圆的半径
        val radius = getScreenWidth() * 0.3f

        // 自定义差值器 参数分别表示两个控制点
        val interpolator = getInterpolator(0.2f, 1f, 0.2f, 1f)

        val startAngle1 = (Math.PI * 3 / 4).toFloat()
        val startAngle4 = 0.7941248096574199.toFloat()

        findViewById<TextView>(R.id.tv_open).animate().rotation(0f).scaleX(1.0f).scaleY(1.0f).setDuration(duration.toLong()).setInterpolator(interpolator) // 自定义差值器 参数分别表示两个控制点
        // Both icons fade out and return to translation 0, back under the open button.
        findViewById<ImageView>(R.id.tv_open_left).animate().alpha(0.0f).translationX(0f).translationY(0f).setDuration(duration.toLong()).setInterpolator(interpolator)
        findViewById<ImageView>(R.id.tv_open_right).animate().alpha(0.0f).translationX(0f).translationY(0f).setDuration(duration.toLong()).setInterpolator(interpolator) // 自定义差值器 参数分别表示两个控制点
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun getInterpolator(x1: Float, y1: Float, x2: Float, y2: Float): Interpolator {
        // PathInterpolator exists only from API 21, so older devices fall back to linear timing
        // and the control points are ignored.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PathInterpolator(x1, y1, x2, y2)
        } else {
            LinearInterpolator()
        }
    }

    /**
     * 计算手机宽度
     * @return 屏幕的宽度
     */
    private fun getScreenWidth(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val deviceWidth = metrics.widthPixels

        val deviceHeight = metrics.heightPixels

        // Returns the shorter side so the arc radius is the same in portrait and landscape: a
        // 1920×1080 display gives 1080 either way.
        return if (deviceWidth > deviceHeight) {
            deviceHeight
        } else {
            deviceWidth
        }
    }


    /**
     * 初始化定位
     */
    private fun initLocation() {
        //初始化client
        mlocationClient = AMapLocationClient(this)
        // The client is set to high-accuracy mode with a fix every 2000 ms, and after
        // startLocation it keeps delivering fixes to this listener until onDestroy stops it.
        mLocationOption = AMapLocationClientOption()
        //设置定位监听
        mlocationClient!!.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                if (amapLocation != null) {
                    // Error code 0 means a successful fix; failures are only logged, and the
                    // previous city code stays.
                    if (amapLocation.errorCode == 0) {

                        mCityCode = amapLocation.getCityCode().toString()

                    } else {
                        //定位失败
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.errorCode + ", errInfo:"
                                + amapLocation.errorInfo)
                    }
                }
            }
        })
        //设置定位模式为高精度模式
        mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //设置定位间隔,单位毫秒
        mLocationOption!!.setInterval(2000)
        //设置定位参数
        mlocationClient!!.setLocationOption(mLocationOption)

        //启动定位
        mlocationClient!!.startLocation()
    }


    /**
     * 监听屏幕上的按钮点击事件 为双击退出
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key is acted on, and every key, back included, makes this method return
        // false.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK// 点击的是返回键
            -> exitByDoubleClick()
            else -> {
            }
        }
        return false
    }

    /**
     * 双击退出函数
     */
    private fun exitByDoubleClick() {
        if (!isExit) {
            isExit = true // 准备退出
            ToastUtils.showToast("再按一次退出页面")

            val tExit = Timer()
            // The TimerTask runs on the Timer's own thread and resets isExit 2000 ms later.
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false // 取消退出
                }
            }, 2000) // 2秒后取消退出状态
        } else {
            // Finishes the tracked activities and then ends the process outright.
            ActivityCollector.removeAllActivity()
            System.exit(0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the boxes each time the screen returns to the foreground, so mBtList and
        // "macList" reflect changes made elsewhere; on first launch this follows the call from
        // initView.
        initMyBox(mDistrictIds)
    }

    override fun onDestroy() {
        super.onDestroy()
        mlocationClient?.onDestroy()
    }
}

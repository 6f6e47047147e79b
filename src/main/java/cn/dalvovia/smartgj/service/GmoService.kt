/*
 * Watches the device's position against a center point and radius supplied by the binding client,
 * and raises an alarm when the device moves outside that radius. onBind stores the code, center
 * coordinates and radius, then hands out a MyBind. The client must call regist() to start location
 * updates and stop() to end them. Every fix reaches mLocationListener, which measures the
 * straight-line distance to the center. Using isOut with a 30-unit margin, it calls warning() only
 * when the device first crosses outward. warning() sends the code through NetWorks and posts a
 * high-priority notification.
 */
package cn.dalvovia.smartgj.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import android.util.Log

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.ToastUtils

import com.amap.api.fence.GeoFence
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint

import okhttp3.ResponseBody

import retrofit2.Response

class GmoService : Service() {
    var latitude: Double? = null
    var longitude: Double? = null
    var code: String? = null
    var distance = 200

    /**
     * Runs before the binder reaches the client, so these fields are set before regist() can start
     * location; missing coordinates become 0.0 and a missing radius becomes 200.
     */
    override fun onBind(intent: Intent): IBinder? {
        code = intent.getStringExtra("code")
        longitude = intent.getDoubleExtra("longitude", 0.0)
        latitude = intent.getDoubleExtra("latitude", 0.0)
        distance = intent.getIntExtra("distance", 200)
        return binder
    }

    /**
     * True once a warning has fired for the current excursion; only the listener sets or clears
     * it.
     */
    var isOut = false

    override fun onCreate() {
        super.onCreate()
        registerReceiver(mGeoFenceReceiver, IntentFilter(GEOFENCE_BROADCAST_ACTION))
    }

    private val binder = MyBind()

    /**
     * Handle given to the bound client. stop() dereferences mLocationClient, which only
     * initLocation() assigns, so regist() has to run first.
     */
    inner class MyBind : Binder() {
        fun regist() {
            Logger.e("sfy", "开始测距")
            initLocation()
        }

        fun stop() {
            mLocationClient!!.stopLocation()
            mLocationClient!!.onDestroy()
        }
    }


    //声明定位回调监听器
    private var mLocationListener = AMapLocationListener { aMapLocation ->
        if (null != aMapLocation) {
            // Error code 0 marks a usable fix; any other code is only logged and leaves isOut
            // unchanged.
            if (aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                val lat = aMapLocation.latitude//获取纬度
                val lon = aMapLocation.longitude
                val centerPoint = DPoint()
                centerPoint.latitude = latitude!!
                centerPoint.longitude = longitude!!
                val currentPoint = DPoint()
                currentPoint.latitude = lat
                currentPoint.longitude = lon
                // The center comes from the bind intent and the current point from the fix; the !!
                // on latitude and longitude holds because onBind always assigns both, defaulting
                // to 0.0.
                val currentDistance = CoordinateConverter.calculateLineDistance(centerPoint, currentPoint)
                Logger.e("sfy", "距离$currentDistance")
                // 超出范围时告警一次，回到范围内30米以上才重新计为未超出
                if (isOut) {
                    // Hysteresis: with distance 200, a fix at 210 sets isOut and warns once. Later
                    // fixes at 190 keep isOut true, and only a fix below 170 clears it, so jitter
                    // near the edge does not repeat the alarm.
                    if (currentDistance < distance - 30) {
                        isOut = false
                    }
                } else {
                    if (currentDistance >= distance) {
                        isOut = true
                        warning()
                    }
                }

            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.errorCode + ", errInfo:"
                        + aMapLocation.errorInfo)
            }
        }
    }

    private var mLocationOption: AMapLocationClientOption? = null
    //声明AMapLocationClient类对象
    private var mLocationClient: AMapLocationClient? = null


    /**
     * Geofence events arrive as broadcasts with GEOFENCE_BROADCAST_ACTION; event 2 (leaving)
     * triggers the same warning() as the distance check, and event 1 (entering) only shows a
     * toast.
     */
    private val mGeoFenceReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == GEOFENCE_BROADCAST_ACTION) {
                val bundle = intent.extras
                val status = bundle!!.getInt("event")
                val customId = bundle.getString("customId")
                val fenceId = bundle.getString("fenceid")
                val fence = bundle.getParcelable<GeoFence>("fence")
                bundle.getString("location_errorcode")

                // 2：离开围栏，1：进入围栏
                if (status == GeoFence.STATUS_OUT) {
                    //发送到服务器接口
                    warning()
                } else if (status == GeoFence.STATUS_IN) {
                    ToastUtils.showToast("进入围栏")
                }
            }
        }
    }
    val GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast"


    /**
     * Each call builds a new client and replaces the reference in mLocationClient. It first starts
     * the client with a SignIn-purpose option, then swaps in mLocationOption and starts again.
     */
    private fun initLocation() {
        mLocationOption = AMapLocationClientOption()
        //初始化定位
        //初始化AMapLocationClient，传入Context
        mLocationClient = AMapLocationClient(applicationContext)
        //设置定位回调监听，这里要实现AMapLocationListener接口，AMapLocationListener接口只有onLocationChanged方法可以实现，用于接收异步返回的定位结果，参数是AMapLocation类型。

        mLocationClient!!.setLocationListener(mLocationListener)
        val locationClientOption = AMapLocationClientOption()
        locationClientOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
        if (null != mLocationClient) {
            mLocationClient!!.setLocationOption(locationClientOption)
            //设置场景模式后先停止再重新启动定位
            mLocationClient!!.stopLocation()
            mLocationClient!!.startLocation()
        }


        //设置定位模式为仅设备模式
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors

        //设置定位间隔,单位毫秒
        mLocationOption!!.interval = 2000
        //关闭定位缓存
        mLocationOption!!.isLocationCacheEnable = false
        // This second option replaces the purpose-based one. Continuous fixes every 2000 ms from
        // device sensors, with caching off, are what drive the distance check.
        mLocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient!!.startLocation()

    }


    /**
     * Posts the alarm for code with the fixed value "119"; the response handler only checks for
     * HTTP 200 and takes no further action.
     */
    private fun warning() {
        NetWorks.warning(code, "119", object : MySubscriber<Response<ResponseBody>>(applicationContext, true) {
            override fun onNext(t: Response<ResponseBody>?) {
                if (t!!.code() == 200) {
                }
            }
        })
        val mBuilder = Notification.Builder(this)
        mBuilder.setSmallIcon(R.mipmap.login_logo)
        mBuilder.setContentTitle("【示例科技】告警")//设置通知栏标题
        mBuilder.setContentText("光交箱：" + code + "还未关闭!!") //设置通知栏显示内容
        mBuilder.setDefaults(Notification.DEFAULT_ALL)
        mBuilder.setAutoCancel(true)

        mBuilder.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
        mBuilder.setPriority(Notification.PRIORITY_HIGH)//设置该通知优先级
        val notification = mBuilder.build()
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification id is always 1, so a new warning replaces the previous notification
        // instead of adding another.
        mNotificationManager.notify(1, notification)
    }


    /**
     * The null check covers a service that was bound but never started with regist(), in which
     * case no client exists to release.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mGeoFenceReceiver)
        if (null != mLocationClient) {
            mLocationClient!!.stopLocation()
            mLocationClient!!.onDestroy()
        }
        Logger.e("ting", "ting")
    }
}

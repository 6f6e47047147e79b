/*
 * Lets the user scan a code with a CaptureFragment or type a serial number by hand, then returns
 * the text to the calling screen through setResult. Every path packs result_type (1 for a value, 2
 * for a failed scan) and result_string into the extras and finishes with RESULT_OK, so the caller
 * must check result_type. Separately, a single high-accuracy location request fills the latitude
 * and longitude fields and logs them. A torch button flips the light through CodeUtils and tracks
 * its state in isOpen.
 */
package cn.dalvovia.smartgj.zxing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.activity.BaseActivity
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.PermissionListener
import cn.dalvovia.smartgj.util.ToastUtils

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils

class CaptureActivity : BaseActivity() {
    /**
     * Mirrors the torch state sent to CodeUtils.isLightEnable; it starts false and flips after
     * each toggle.
     */
    private var isOpen = false
    private var code: String? = null
    /**
     * These stay 0.0 until the listener receives a fix with error code 0; only the listener writes
     * them.
     */
    private var longitude: Double = 0.0
    private var latitude: Double = 0.0
    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    //声明定位回调监听器
    private var mLocationListener = AMapLocationListener { aMapLocation ->
        if (null != aMapLocation) {
            if (aMapLocation.errorCode == 0) {
                latitude = aMapLocation.latitude//获取纬度
                longitude = aMapLocation.longitude
                Log.e("sfy", "纬度" + latitude + "   经度" + longitude)
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.errorCode + ", errInfo:"
                        + aMapLocation.errorInfo)
            }
        }
    }

    /**
     * Requests phone-state, location and storage permissions; a grant triggers nothing, and denied
     * permissions are only logged.
     */
    private fun permission() {
        val perms = arrayOf("android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

        requestRuntimePermission(perms, object : PermissionListener {
            override fun onGranted() {

            }

            override fun onDenied(deniedPermission: List<String>) {
                Logger.e("list", deniedPermission.toString())
            }
        })
    }

    /**
     * Sets up the client the same way as the service, first with a SignIn-purpose option and then
     * with mLocationOption. The final option asks for one most-recent high-accuracy fix with
     * caching off, instead of periodic updates.
     */
    private fun initLocation() {
        mLocationOption = AMapLocationClientOption()
        //初始化定位

        mLocationClient = AMapLocationClient(applicationContext)
        //设置定位回调监听
        mLocationClient!!.setLocationListener(mLocationListener)

        val locationClientOption = AMapLocationClientOption()
        locationClientOption.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
        if (null != mLocationClient) {
            mLocationClient!!.setLocationOption(locationClientOption)
            //设置场景模式后先停止再重新启动定位
            mLocationClient!!.stopLocation()
            mLocationClient!!.startLocation()
        }


        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //获取一次定位结果
        mLocationOption!!.isOnceLocation = true
        //获取最近精度最高的一次定位结果
        mLocationOption!!.isOnceLocationLatest = true
        mLocationOption!!.isLocationCacheEnable = false
        mLocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient!!.startLocation()
    }

    /**
     * A decoded scan returns type 1 with the decoded text. A failed decode returns type 2 with an
     * empty string, yet still uses RESULT_OK and closes the screen.
     */
    internal var analyzeCallback: CodeUtils.AnalyzeCallback = object : CodeUtils.AnalyzeCallback {
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {

            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS)
            bundle.putString(CodeUtils.RESULT_STRING, result)
            resultIntent.putExtras(bundle)
            this@CaptureActivity.setResult(Activity.RESULT_OK, resultIntent)
            this@CaptureActivity.finish()
        }

        override fun onAnalyzeFailed() {
            val resultIntent = Intent()
            val bundle = Bundle()
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED)
            bundle.putString(CodeUtils.RESULT_STRING, "")
            resultIntent.putExtras(bundle)
            this@CaptureActivity.setResult(Activity.RESULT_OK, resultIntent)
            this@CaptureActivity.finish()
        }
    }


    /**
     * The layout must be set before the transaction so fl_zxing_container exists. The analyze
     * callback is attached before the fragment is committed, so the first decoded frame already
     * has a receiver.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.camera)
        val captureFragment = CaptureFragment()
        // 设置扫描结果回调

        captureFragment.setAnalyzeCallback(analyzeCallback)
        /**
         * 替换我们的扫描控件
         */
        supportFragmentManager.beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commit()
        // Camera setup errors are only logged, so the screen stays open and manual entry remains
        // usable.
        captureFragment.setCameraInitCallBack(object : CaptureFragment.CameraInitCallBack {
            override fun callBack(e: Exception?) {
                if (e != null)
                    Log.e("TAG", "callBack: ", e)
            }
        })

        findViewById<ImageView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        findViewById<ImageView>(R.id.tv_light).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CodeUtils.isLightEnable(!isOpen)
                isOpen = !isOpen
            }
        })


        // Location starts after the scanner is wired and runs on its own; no result path reads
        // latitude or longitude.
        initLocation()
        findViewById<TextView>(R.id.bt_sn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only an exactly empty field is rejected with a toast. The text is not trimmed,
                // so input such as two spaces passes and is returned.
                if (findViewById<EditText>(R.id.et_sn).text.toString() == "") {
                    ToastUtils.showToast("请输入智能锁序列号!")
                } else {
                    // Manual entry returns result_type 1, the same as a successful scan, so the
                    // caller cannot tell the two sources apart.
                    val resultIntent = Intent()
                    val bundle = Bundle()
                    bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS)
                    bundle.putString(CodeUtils.RESULT_STRING, findViewById<EditText>(R.id.et_sn).text.toString())
                    resultIntent.putExtras(bundle)
                    this@CaptureActivity.setResult(Activity.RESULT_OK, resultIntent)
                    this@CaptureActivity.finish()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mLocationClient?.onDestroy()
    }

}

/*
 * Base for the app's activities: each instance registers with ActivityCollector on create and
 * unregisters on destroy, so the collector's top activity can host the static permission request.
 * Subclasses call setTool and one of the status-bar helpers after setContentView to style the
 * toolbar and system bars. requestRuntimePermission keeps one shared listener in the companion and
 * asks the top activity for only the missing permissions under request code 1111.
 * onRequestPermissionsResult, in whichever activity gets that result, then reports grant or denial
 * to that listener.
 */
package cn.dalvovia.smartgj.activity

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.util.ActivityCollector
import cn.dalvovia.smartgj.util.AndroidWorkaround
import cn.dalvovia.smartgj.util.PermissionListener
import cn.dalvovia.smartgj.util.ToastUtils
import com.noober.background.BackgroundLibrary

open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, and so before any layout a subclass inflates with
        // setContentView.
        BackgroundLibrary.inject(this)
        super.onCreate(savedInstanceState)
        ActivityCollector.addActivity(this)
    }

    /**
     * flag 0 picks the white back arrow and any other value picks the dark one. The title is
     * cleared, so callers fill their own title view, as BoxSelectActivity does with toolbar_title.
     */
    fun setTool(mToolbar: Toolbar, flag: Int) {
        mToolbar.setTitle("")
        if (flag == 0) {
            mToolbar.setNavigationIcon(R.mipmap.icon_arrow_left_white)
        } else {
            mToolbar.setNavigationIcon(R.mipmap.icon_arrow_left)
        }
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        ActivityCollector.removeActivity(this)
        super.onDestroy()
    }

    /**
     * On 5.0+ useThemestatusBarColor chooses between the color resource colorRes and a transparent
     * bar, and on 6.0+ useStatusBarColor asks for dark status-bar icons. Below 4.4 only a toast is
     * shown.
     */
    fun setStatusBar(useStatusBarColor: Boolean, useThemestatusBarColor: Boolean, colorRes: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0及以上
            val decorView = window.decorView
            // Lets content draw under the status bar while keeping stable insets.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            if (useThemestatusBarColor) {
                // colorRes must be a color resource id, not a color value, because it is looked up
                // through resources.getColor.
                window.statusBarColor = resources.getColor(colorRes)
            } else {//没有设置颜色
                window.statusBarColor = Color.TRANSPARENT
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4到5.0
            val localLayoutParams = window.attributes
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or localLayoutParams.flags)
        } else {
            Toast.makeText(this, "低于4.4的android系统版本不存在沉浸式状态栏", Toast.LENGTH_SHORT).show()
        }
        //修改状态栏字体颜色（black）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && useStatusBarColor) {
            // This assignment replaces the flags set above: LAYOUT_STABLE is dropped,
            // LAYOUT_FULLSCREEN is kept, and LIGHT_STATUS_BAR makes the status icons dark.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * Unlike setStatusBar, lays content out under both the status bar and the navigation area. On
     * devices with a navigation bar it also hands the content view to AndroidWorkaround.
     */
    fun setStatuBar() {
        val window = this.window
        /**  一些操作顶部状态栏的方法
         *  FLAG_TRANSLUCENT_STATUS  设置状态栏透明
         *  FLAG_TRANSLUCENT_NAVIGATION  设置底部导航栏透明
         * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On 4.4 this translucent flag is the only effect. On 5.0+ the block below clears it
            // again.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            //添加Flag把状态栏设为可绘制模式
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.BLACK
        }
        //适配全面屏操作
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content))
        }
    }

    companion object {
        /**
         * Shared by all activities and holding only the latest request's listener, so a second
         * request made before the first result arrives replaces the first callback.
         */
        private var mListener: PermissionListener? = null
        fun requestRuntimePermission(permission: Array<String>, listener:PermissionListener){
            // With no activity on top, nothing is requested and the listener is not stored.
            var activity = ActivityCollector.getTopActivity()
            if(activity!=null){
                val permissions = ArrayList<String>()
                mListener = listener
                // Collects only the permissions not yet granted: if A is granted and B is not,
                // only B is requested.
                for (per in permission){
                    val permissionCode = ActivityCompat.checkSelfPermission(activity, per)
                    if(permissionCode != PackageManager.PERMISSION_GRANTED){
                        permissions.add(per)
                    }
                }
                if(!permissions.isEmpty()){
                    // The answer arrives in onRequestPermissionsResult of this same activity,
                    // matched by request code 1111.
                    ActivityCompat.requestPermissions(activity,permissions.toTypedArray(),1111)
                }else{
                    // Everything is already granted, so the listener is called at once and no
                    // dialog is shown.
                    mListener?.onGranted()
                }
            }
        }

    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            1111->{
                // An empty grantResults, as when the request is interrupted, calls neither
                // onGranted nor onDenied.
                if(grantResults.isNotEmpty()){
                    val deniedPermission = ArrayList<String>()
                    // grantResults and permissions are parallel arrays, so index i pairs each
                    // result with its permission name.
                    for (i in grantResults.indices) {
                        val grantResult =grantResults[i];
                        val permission =permissions[i];
                        if(grantResult!= PackageManager.PERMISSION_GRANTED){
                            deniedPermission.add(permission)
                        }
                    }
                    // onGranted fires only when every requested permission was granted. Otherwise
                    // onDenied gets just the denied names.
                    if (deniedPermission.isEmpty()){
                        if (mListener!=null) {
                            mListener?.onGranted()
                        }else{
                            ToastUtils.showToast("mListener=null")
                        }
                    }else{
                        if (mListener!=null) {
                            mListener?.onDenied(deniedPermission)
                        }else{
                            ToastUtils.showToast("mListener=null")
                        }
                    }
                    // The answer is given, so the listener (and the activity it holds) is let go.
                    mListener = null
                }
            }
        }
    }
}

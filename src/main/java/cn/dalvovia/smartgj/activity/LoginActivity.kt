/*
 * Login screen that fills in remembered credentials, switches Bluetooth on if it is off, and
 * checks whether a newer app version exists. When the button is pressed, the typed name and
 * password are stored in fields and then sent to NetWorks.login. A 200 goes to onLoginSuccess,
 * which writes the user's ids, roles and districts into shared preferences, saves or clears the
 * remembered password according to the checkbox, and opens MainActivity. A 400 shows a generic
 * error. Any other code has its error body parsed as BaseBean so its errorMessage can be shown.
 */
package cn.dalvovia.smartgj.activity

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.LoginBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil.getValueFromSharedMy
import cn.dalvovia.smartgj.util.SharedpreferencesUtil.saveToSharedpre
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_login.*

import retrofit2.Response

class LoginActivity : BaseActivity() {
    /**
     * These are filled by onLoginSuccess from the login response.
     */
    var id: Int?=null
    var loginId: String?=null
    var username: String?=null
    var password: String? = null
    var name: String? = null
    var roleCode = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setStatuBar()
        initView()
        initBluetooth()
    }

    private fun initBluetooth() {
        // 获取蓝牙适配器，设备不支持蓝牙时为null
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // 蓝牙未打开时直接打开
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled) {
            // enable() switches the radio on directly, without showing the user a prompt.
            mBluetoothAdapter.enable()
        }
    }


    private fun initView() {
        // 从SharedPreferences读取保存的账号和密码
        name = getValueFromSharedMy("login", this, "")
        // The "" default means a missing key simply leaves the field empty.
        password = getValueFromSharedMy("password", this, "")

        // Stored fields are filled only if the last successful login had the remember box ticked;
        // the flag is kept as the string "true" or "false".
        if (getValueFromSharedMy("check", this, "") == "true") {
            edt_phone.setText(name)
            edt_pass.setText(password)
            cb_remeber.isChecked = true
        } else {
            cb_remeber.isChecked = false
        }
        btn_login.setOnClickListener {
            if (edt_phone.text.toString() == "") {
                ToastUtils.showToast("请输入用户名!")
            } else if (edt_pass.text.toString() == "") {
                ToastUtils.showToast("请输入用户密码!")
            } else {
                // These fields are read again in onLoginSuccess, so they must be set before the
                // request is sent.
                name = edt_phone.text.toString()
                password = edt_pass.text.toString()
                NetWorks.login(name, password, object : MySubscriber<Response<LoginBean>>(this, true) {
                    override fun onNext(response: Response<LoginBean>?) {
                        if (response!!.code() == 200) {
                            onLoginSuccess(response.body())
                        } else if (response.code() == 400) {
                            ToastUtils.showToast("系统出错")
                        } else {
                            // The error body is expected to be BaseBean JSON carrying
                            // errorMessage.
                            var fromJson = Gson().fromJson<BaseBean>(response.errorBody().string(), BaseBean::class.java)
                            ToastUtils.showToast(fromJson.errorMessage)
                        }

                    }
                })
            }
        }

        // The version check runs every time the screen is built, independent of logging in.
        update()
    }

    private fun update() {
        NetWorks.version(object : MySubscriber<Response<BaseBean>>(this, false) {
            override fun onNext(t: Response<BaseBean>?) {
                if (t!!.code() == 200) {
                    var versionName = t.body().version
                    if (!TextUtils.isEmpty(versionName)) {
                        // The server version is split on "v" and the part after it is compared
                        // with the app's version code as a BigDecimal. For example, "v12" gives
                        // ["", "12"], and 12 > 11 opens the dialog. The text after the "v" must be
                        // a plain number, or the BigDecimal constructor throws.
                        if (versionName!!.contains("v")) {
                            var split = versionName.split("v")
                            var versionCode = Utils.getVersionCode(this@LoginActivity)
                            Logger.e("1111", split.get(split.size - 1) + "----" + versionCode)
                            var bigDecimal = java.math.BigDecimal(split[1])
                            if (bigDecimal.compareTo(java.math.BigDecimal(versionCode)) > 0) {
                                // An empty or missing description falls back to a default message.
                                if (t.body().description != null && !TextUtils.isEmpty(t.body().description)) {
                                    openDialog(versionName, t.body().description!!)
                                } else {
                                    openDialog(versionName, "新版本更新")
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun openDialog(version: String, description: String) {
        val dialog = android.app.Dialog(this)
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_updata, null)
        val tvmessage = inflate.findViewById<TextView>(R.id.tv_message)
        val tv_title = inflate.findViewById<TextView>(R.id.tv_title)
        val mcancel = inflate.findViewById<TextView>(R.id.tv_cancel)
        val mSure = inflate.findViewById<TextView>(R.id.tv_sure)
        dialog.setContentView(inflate)

        tv_title.text = "发现新版本"
        mcancel.setOnClickListener {
            dialog.dismiss()
        }
        // Confirming closes the dialog and opens the download page with an ACTION_VIEW intent.
        mSure.setOnClickListener {
            dialog.dismiss()
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val content_url = Uri.parse("https://www.pgyer.com/ielN")
            intent.data = content_url
            startActivity(intent)
        }
        tvmessage.text = description
        dialog.show()
        Utils.setTransparent(dialog)
        dialog.show()
        Utils.setWidthAndHeight(dialog, this, 0.85, 1.0)
    }

    fun onLoginSuccess(t: LoginBean) {
        id = t.id
        loginId = t.loginId
        username = t.name
        var districts = t.districts
        var roles = t.roles
        // The per-user key is set to an empty JSON array only when it has no value yet, so an
        // existing list survives later logins.
        if (getValueFromSharedMy(loginId, this, "") == "") {
            saveToSharedpre(loginId, "[]", this)
        }
        saveToSharedpre("login", name, this)
        // Roles and districts are stored as Gson JSON text, so any reader has to decode them back.
        saveToSharedpre("role", Gson().toJson(roles), this)
        var json = Gson().toJson(districts)
        Logger.e("toJson", json)
        saveToSharedpre("districts", json, this)
        saveToSharedpre("loginId", loginId, this)
        saveToSharedpre("id",t.id.toString(),this)
        // When ticked, the name, password and "check"="true" are saved for initView to use next
        // time; otherwise the flag becomes "false" and both values are saved as null.
        if (cb_remeber.isChecked) {
            saveToSharedpre("name", username, this)
            saveToSharedpre("password", password, this)
            saveToSharedpre("check", "true", this)
        } else {
            saveToSharedpre("check", "false", this)
            saveToSharedpre("name", null, this)
            saveToSharedpre("password", null, this)
        }
        var intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // finish removes the login screen, so pressing Back in MainActivity does not return here.
        finish()
    }
}

/*
 * Registers a smart lock by joining a lock ID typed or scanned into a text field with two
 * 15-character values read from text pushed by a bound BluetoothLeService. When the service
 * connects, its callback parses each pushed message into sim and verifyCode and picks the operator
 * from the radio group. The register button checks those values, then calls NetWorks.exist and,
 * only if the lock is not yet known, NetWorks.init, closing the screen when init answers 204. The
 * binding is made in onCreate and released in whichever of onStop or onDestroy runs first.
 */
package cn.dalvovia.smartgj.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import cn.com.heaton.blelibrary.UpdataUi
import cn.com.heaton.blelibrary.ble.BluetoothLeService
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.ExistBean
import com.google.gson.Gson
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.view.XEditText

import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils

import kotlinx.android.synthetic.main.activity_registe.*

import retrofit2.Response

class RegisteActivity : BaseActivity() {
    /**
     * sim and verifyCode are only written from service messages. They stay empty until a matching
     * line arrives and keep their last matching value across later messages.
     */
    var sim = ""
    var verifyCode = ""
    var operator = ""
    var service: BluetoothLeService? = null
    /**
     * Set when the service connects and cleared on unbind, so onStop and onDestroy unbind at most
     * once between them.
     */
    var mIsBind = false

    var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {

        }

        // Casts the binder to BluetoothLeService.LocalBinder and registers an UpdataUi callback.
        // The callback may run off the main thread, so its body is posted with runOnUiThread.
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            mIsBind = true
            val localBinder = binder as BluetoothLeService.LocalBinder
            service = localBinder.service
            service!!.setUpdataUi(object : UpdataUi {
                override fun update(message: String?) {
                    runOnUiThread {
                        if (!TextUtils.isEmpty(message)) {
                            tv_message.text = message.toString()
                            // For "A\nB\nC" the split gives three parts and the loop checks only A
                            // and B. A message with no newline gives one part, so nothing is
                            // parsed.
                            val split = message!!.split("\n")
                            // the last line of the message is not parsed
                            for (i in 0 until split.size - 1) {
                                val s = split[i]
                                // A trimmed line is used only if it has exactly 15 characters: one
                                // starting "46" goes to sim, one starting "86" goes to verifyCode.
                                // Any other line is ignored.
                                if (s.trim().startsWith("46")) {
                                    if (s.trim().length == 15) {
                                        sim = s.trim()
                                    }
                                } else if (s.trim().startsWith("86")) {
                                    if (s.trim().length == 15) {
                                        verifyCode = s.trim()
                                    }
                                }
                                Logger.e("i", s.trim())
                            }
                            Logger.e("wjj", "$sim--$verifyCode----$message----${split.toString()}")
                            // The operator is read from the radio group on each message. When the
                            // radio button rb_mobel is not selected, the operator becomes
                            // "TELECOM" and sim is reset to empty.
                            if (rg_china.checkedRadioButtonId == R.id.rb_mobel) {
                                operator = "MOBILE"
                            } else {
                                operator = "TELECOM"
                                sim = ""
                            }
                        }
                    }
                }
            })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registe)
        setStatusBar(true, false, R.color.white)
        var bindIntent = Intent(this, BluetoothLeService::class.java)
        et_scan.setDrawableRightListener(object : XEditText.DrawableRightListener {
            override fun onDrawableRightClick(view: View?) {
                var intent = Intent(this@RegisteActivity, CaptureActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE)
            }
        })
        // The service is created if needed and bound here; the button handler then depends on
        // values the service supplies.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        tv_register.setOnClickListener {
            // The checks run in order: lock ID, then verifyCode, then sim. Only the first missing
            // value is reported.
            if (TextUtils.isEmpty(et_scan.text.trim().toString())) {
                ToastUtils.showToast("请输入智能锁ID")

            } else if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.showToast("86为空")

            } else if (TextUtils.isEmpty(sim)) {
                ToastUtils.showToast("sim为空")

            } else {
                // Both calls use MySubscriber with this activity. Status 200 leads on to the
                // exists check, 500 shows the server errorMessage, and other codes do nothing.
                NetWorks.exist(verifyCode, et_scan.text.trim().toString(), sim, object : MySubscriber<Response<ExistBean>>(this@RegisteActivity, true) {
                    override fun onNext(t: Response<ExistBean>?) {
                        when (t!!.code()) {
                            200 -> {
                                if (t.body()!!.isExists()) {
                                    ToastUtils.showToast("当前智能锁已被添加")
                                } else {
                                    // Runs only when the server says the lock does not exist yet.
                                    NetWorks.init(verifyCode, et_scan.text.trim().toString(), sim, operator, object : MySubscriber<Response<BaseBean>>(this@RegisteActivity, true) {
                                        override fun onNext(t: Response<BaseBean>?) {
                                            when (t!!.code()) {
                                                // 204 means success; the toast confirms the lock was
                                                // added and finish closes the screen.
                                                204 -> {
                                                    ToastUtils.showToast("添加成功")
                                                    finish()
                                                }
                                                500 -> {
                                                    ToastUtils.showToast(Gson().fromJson(t.errorBody()!!.string(), BaseBean::class.java).errorMessage)
                                                }
                                            }
                                        }
                                    })
                                }
                            }
                            500 -> {
                                ToastUtils.showToast(Gson().fromJson(t.errorBody()!!.string(), BaseBean::class.java).errorMessage)
                            }
                        }
                    }

                })
            }
        }
    }

    private val REQUEST_CODE = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 扫描二维码/条码回传
        var content = ""
        if (data != null) {
            // If there are no extras, the method returns early and the lock ID field stays
            // unchanged.
            val bundle = data.getExtras() ?: return

            if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                content = bundle.getString(CodeUtils.RESULT_STRING)

            } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                Toast.makeText(this@RegisteActivity, "解析二维码失败", Toast.LENGTH_LONG).show()
            }
        }

        // Any result for REQUEST_CODE overwrites the lock ID field. If the scan failed or data was
        // null, content is still empty and the field is cleared.
        when (requestCode) {
            REQUEST_CODE -> {
                et_scan.setText(content)
            }
        }
    }

    // Back from the scanner (or any screen that stopped this one), the service is bound again.
    override fun onRestart() {
        super.onRestart()
        bindService(Intent(this, BluetoothLeService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // Unbinding is wrapped in try/catch, so an error from unbindService is only logged.
        try {
            if (mIsBind) {
                unbindService(serviceConnection)
                service = null
                mIsBind = false
            }
        } catch (e: Exception) {
            Logger.e("wjj", "解绑出错了")
        }
    }

    /**
     * Does the same release as onStop; mIsBind is already false if onStop ran first, so nothing is
     * repeated.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (mIsBind) {
                unbindService(serviceConnection)
                service = null
                mIsBind = false
            }
        } catch (e: Exception) {
            Logger.e("wjj", "解绑出错了")
        }
    }


}

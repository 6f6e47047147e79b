/*
 * Lets the logged-in user change their password, submitted from the toolbar menu. initView reads
 * the stored loginId and any remembered password from shared preferences, and
 * onOptionsItemSelected uses both. A submit first checks the old password against the remembered
 * one, then checks that the two new entries match, before calling NetWorks.password. If the server
 * reports status 0, the app opens LoginActivity and closes the collected activities.
 */
package cn.dalvovia.smartgj.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.ActivityCollector
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils

import kotlinx.android.synthetic.main.activity_password_change.*

import retrofit2.Response

class PasswordChangeActivity : BaseActivity() {

    /**
     * Holds the remembered password, or "" when none was stored; "" also decides whether the new
     * password gets saved after a change.
     */
    private var password = ""
    private var loginId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_change)
        initView()
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        toolbar_title.text = "修改密码"
        setStatusBar(true, true, R.color.white)

        loginId = SharedpreferencesUtil.getValueFromSharedMy("loginId", this, "")
        password = SharedpreferencesUtil.getValueFromSharedMy("password", this, "")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.meun_add, menu)
        // The single menu item is relabelled as the submit button.
        menu!!.findItem(R.id.add_group).title = "完成"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only a remembered password is checked here; the server checks the old password in any case.
        if (password != "" && password != let_old.editTextString) {
            ToastUtils.showToast("旧密码不对")
        } else {
            // Both new-password fields must be equal, so "abc" against "abd" only shows the
            // mismatch toast and sends nothing.
            if (let_new.editTextString == let_new_again.editTextString && let_new.editTextString != null) {

                NetWorks.password(loginId, let_old.editTextString, let_new.editTextString, object : MySubscriber<Response<BaseBean>>(this, true) {
                    override fun onNext(t: Response<BaseBean>?) {
                        // Only an HTTP 200 reply is inspected; body status 0 counts as success, 1
                        // shows the server's message, and any other status does nothing here.
                        if (t!!.code() == 200) {

                            when (t.body()!!.status) {
                                0 -> {
                                    ToastUtils.showToast(t.body()!!.msg)
                                    val intent = Intent(this@PasswordChangeActivity, LoginActivity::class.java)
                                    // The new password is kept only where the user asked for it to be remembered.
                                    if (password != "") SharedpreferencesUtil.saveToSharedpre("password", let_new.editTextString, this@PasswordChangeActivity)
                                    startActivity(intent)
                                    // Closing the collected activities stops the user from
                                    // navigating back into the old session, so they must log in
                                    // again with the new password.
                                    ActivityCollector.removeAllActivity()
                                }
                                1 -> {
                                    ToastUtils.showToast(t.body()!!.msg)
                                }
                            }
                        }
                    }
                })
            } else {
                ToastUtils.showToast("两次输入密码必须一致")
            }
        }
        return true
    }
}

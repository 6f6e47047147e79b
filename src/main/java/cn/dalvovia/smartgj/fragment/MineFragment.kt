/*
 * Shows the signed-in user's profile page (districts, name, first role, app version and cache
 * size) and handles its actions: clearing the cache, checking for an update, logging out and
 * changing the password. onCreateView reads JSON strings saved in shared preferences, decodes them
 * with Gson into DistrictsBean and LoginBean.RolesBean lists, and fills the text views. The update
 * check calls NetWorks.version and compares the server's version number with the installed version
 * code as BigDecimal values. It opens openDialog only when the server's number is larger.
 */
package cn.dalvovia.smartgj.fragment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.activity.LoginActivity
import cn.dalvovia.smartgj.activity.PasswordChangeActivity
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.DistrictsBean
import cn.dalvovia.smartgj.bean.LoginBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.ActivityCollector
import cn.dalvovia.smartgj.util.DataCleanManager
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import retrofit2.Response

@Suppress("NAME_SHADOWING")
class MineFragment : BaseFragment(), View.OnClickListener {
    /**
     * These views are bound in onCreateView and dereferenced with !! afterwards, so they must not
     * be used before that call.
     */
    var mTvDistrict: TextView? = null
    var mTvPassWord: TextView? = null
    var mUpDate: LinearLayout? = null
    var mLLClear: LinearLayout? = null
    var mTvName: TextView? = null
    var mCache: TextView? = null
    var mTvRole: TextView? = null
    var mTvOut: TextView? = null
    var mTvVersion: TextView? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        mTvDistrict = view.findViewById(R.id.tv_district)
        mTvPassWord = view.findViewById(R.id.tv_update_password)
        mCache = view.findViewById(R.id.tv_cache)
        mUpDate = view.findViewById(R.id.ll_update)
        mTvName = view.findViewById(R.id.tv_name)
        mTvRole = view.findViewById(R.id.tv_role)
        mTvOut = view.findViewById(R.id.tv_out)
        mTvVersion = view.findViewById(R.id.tv_versionName)
        mLLClear = view.findViewById(R.id.ll_clear)


        //获取区域
        val districts =
            SharedpreferencesUtil.getValueFromSharedMy("districts", context, "")

        val name = SharedpreferencesUtil.getValueFromSharedMy("name", context, "")
        val role = SharedpreferencesUtil.getValueFromSharedMy("role", context, "")
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // DistrictsBean objects rather than raw maps.
        val type = object : TypeToken<ArrayList<DistrictsBean?>?>() {}.type
        val districtsList = Gson().fromJson<ArrayList<DistrictsBean>>(districts, type)
        val dis = StringBuffer()
        // Names are joined with commas and no trailing comma: for A, B and C, the first two get
        // "," appended and the last does not, giving "A,B,C".
        for (i in districtsList.indices) {
            if (i < districtsList.size - 1) {
                dis.append(districtsList[i].name).append(",")
            } else {
                dis.append(districtsList[i].name)
            }
        }
        mTvDistrict!!.text = dis.toString()
        mTvName!!.text = name
        mTvVersion!!.text = "v" + Utils.getVerName(context)
        Logger.e("role", role.toString())
        val rolesType = object : TypeToken<ArrayList<LoginBean.RolesBean?>?>() {}.type
        val rolesBeans = Gson().fromJson<ArrayList<LoginBean.RolesBean>>(role, rolesType)
        val totalCacheSize = DataCleanManager.getTotalCacheSize(context)
        mCache!!.text = totalCacheSize
        // Only the first role's roleType name is shown, even when the list holds several roles.
        mTvRole!!.text = rolesBeans[0].roleType!!.name
        mTvOut!!.setOnClickListener(this)
        mUpDate!!.setOnClickListener(this)
        mLLClear!!.setOnClickListener(this)
        mTvPassWord!!.setOnClickListener(this)
        return view
    }

    //点击事件处理
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ll_clear -> {
                // After clearing, the size label is blanked rather than recomputed.
                DataCleanManager.clearAllCache(context)
                ToastUtils.showToast("清理缓存成功")
                mCache!!.text = ""
            }

            R.id.ll_update -> {
                NetWorks.version(object : MySubscriber<Response<BaseBean?>>(context, false) {
                    override fun onNext(t: Response<BaseBean?>?) {
                        // A reply that comes after the screen was left is dropped.
                        if (context == null) return
                        // Only an HTTP 200 reply is handled. Any other status ends silently, with
                        // no toast.
                        if (t!!.code() == 200) {
                            val version = t.body()!!.version
                            if (TextUtils.isEmpty(version)) {
                                return
                            }
                            // A version without "v" is ignored. For "v12", split gives ["", "12"],
                            // so split[1] is "12". Against installed code 11, the comparison opens
                            // the dialog; against 12, it shows the up-to-date toast.
                            if (version!!.contains("v")) {
                                val split = version.split("v")
                                val versionCode = Utils.getVersionCode(context)
                                Logger.e(
                                    "1111",
                                    split[split.size - 1] + "----" + versionCode
                                )
                                // The text after the first "v" must parse as a decimal number,
                                // because the BigDecimal constructor throws NumberFormatException
                                // otherwise.
                                val bigDecimal = BigDecimal(split[1])
                                if (bigDecimal > BigDecimal(versionCode)) {
                                    // This default dialog text is replaced by the server's
                                    // description when that description is non-null and non-empty.
                                    var message = "新版本更新"

                                    if (t.body()!!.description != null && !TextUtils.isEmpty(
                                            t.body()!!.description
                                        )
                                    ) {
                                        message = t.body()!!.description!!
                                    }
                                    openDialog(version, message)
                                } else {
                                    ToastUtils.showToast("当前已是最新版本")
                                }
                            }
                        }
                    }
                })
            }

            R.id.tv_out -> {
                startActivity(Intent(context, LoginActivity::class.java))
                ActivityCollector.removeAllActivity()
            }

            R.id.tv_update_password -> startActivity(
                Intent(
                    context,
                    PasswordChangeActivity::class.java
                )
            )
        }
    }


    //更新版本弹窗
    private fun openDialog(version: String, message: String) {
        // Called only while the fragment is attached, so context is set.
        val dialog = Dialog(context!!)
        // The layout is inflated without a parent; the Dialog becomes its container through
        // setContentView below.
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_updata, null)
        val tvMessage = inflate.findViewById<TextView>(R.id.tv_message)
        val tvTitle = inflate.findViewById<TextView>(R.id.tv_title)
        val mCancel = inflate.findViewById<TextView>(R.id.tv_cancel)
        val mSure = inflate.findViewById<TextView>(R.id.tv_sure)
        dialog.setContentView(inflate)
        tvTitle.text = "发现新版本"
        mCancel.setOnClickListener {
            dialog.dismiss()
        }
        // Confirming dismisses the dialog, then starts an ACTION_VIEW intent for the fixed
        // download URI.
        mSure.setOnClickListener {
            dialog.dismiss()
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val url = Uri.parse("https://www.pgyer.com/APP_ID")
            intent.data = url
            startActivity(intent)
        }
        tvMessage.text = message
        dialog.show()
        // Transparency and sizing are applied through Utils only after the dialog has been shown.
        Utils.setTransparent(dialog)
        dialog.show()
        Utils.setWidthAndHeight(dialog, context!!, 0.85, 1.0)
    }
}

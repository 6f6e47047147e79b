/*
 * Handles the permission check made before opening a door. The caller captures the intent, event
 * bean and tab index before the request, so the response can still act on them when it arrives. On
 * HTTP 200 with isResult false it shows a no-permission toast.
 */
package cn.dalvovia.smartgj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.EventBean
import cn.dalvovia.smartgj.bean.ExistBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.util.ToastUtils
import retrofit2.Response

class CheckAndDoSubscriber(private val activity: DetailActivity,
                           private val eventBean: EventBean,
                           private val intent: Intent,
                           private val selectedTabPosition: Int,
                           context: Context?, isLoading: Boolean) : MySubscriber<Response<ExistBean>>(context, isLoading) {

    override fun onNext(response: Response<ExistBean>?) {
        if (response!!.code() == 200) {
            if (response.body().isResult) {
                // The mode is read from the on-screen label at response time. Bluetooth starts the
                // captured intent with flag "2" and the door bean; any other mode opens remotely
                // using the lock serial of the captured tab.
                if (activity.findViewById<TextView>(R.id.tv_openType).text.toString() == "蓝牙") {
                    val bundle = Bundle()
                    bundle.putString("flag", "2")
                    bundle.putParcelable("doorBean", eventBean)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                } else {
                    activity.nbIotOpenLock(activity.mDoorList!![selectedTabPosition].lock.serialNo)
                }

            } else {
                ToastUtils.showToast("您没有权限")
            }
        }
    }
}

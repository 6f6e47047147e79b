/*
 * Works like the box topic handler but is bound to one lock serialNo. It parses each STOMP payload
 * as StompBean; on the UI thread, status "0" updates that lock's tab views and any other status
 * shows responseMessage as a toast.
 */
package cn.dalvovia.smartgj.activity

import android.util.Log
import cn.dalvovia.smartgj.bean.StompBean
import cn.dalvovia.smartgj.util.Logger
import com.google.gson.Gson
import rx.functions.Action1
import ua.naiksoftware.stomp.client.StompMessage

class LockTopicAction(private val activity: DetailActivity, private val serialNo: String) : Action1<StompMessage> {
    override fun call(message: StompMessage) {
        val gson = Gson()
        val stompBean = gson.fromJson(message.payload, StompBean::class.java)
        Log.e("sfy", "call: " + message.payload + "message==" + message)
        val msg = stompBean.responseMessage
        Logger.e("topic:", serialNo + msg)
        if (stompBean.status == "0") {
            activity.runOnUiThread(LockStatusRunnable(activity, serialNo, msg))
        } else {
            activity.runOnUiThread(LockToastRunnable(msg))
        }
    }
}

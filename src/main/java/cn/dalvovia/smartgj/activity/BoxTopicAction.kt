/*
 * Receives STOMP messages on the box topic and parses each payload as StompBean, then posts work
 * to the UI thread. Status "0" updates the box display through BoxStatusRunnable, and any other
 * status shows responseMessage as a toast.
 */
package cn.dalvovia.smartgj.activity

import android.util.Log
import cn.dalvovia.smartgj.bean.StompBean
import cn.dalvovia.smartgj.util.Logger
import com.google.gson.Gson
import rx.functions.Action1
import ua.naiksoftware.stomp.client.StompMessage

class BoxTopicAction(private val activity: DetailActivity) : Action1<StompMessage> {
    override fun call(message: StompMessage) {
        val gson = Gson()
        val stompBean = gson.fromJson(message.payload, StompBean::class.java)
        Log.e("sfy", "call: " + message.payload + "message==" + message)
        val msg = stompBean.responseMessage
        Logger.e("topic:", activity.mSerial + msg)
        if (stompBean.status == "0") {
            activity.runOnUiThread(BoxStatusRunnable(activity, msg))
        } else {
            activity.runOnUiThread(BoxToastRunnable(msg))
        }
    }
}

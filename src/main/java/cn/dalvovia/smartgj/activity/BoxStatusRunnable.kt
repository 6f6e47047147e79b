/*
 * Runs on the UI thread to apply a box open or close message: it sets the status label text and
 * its left icon, then shows a BoxStatusDialog naming the box by mSerial.
 */
package cn.dalvovia.smartgj.activity

import android.widget.TextView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.util.Utils
import cn.dalvovia.smartgj.view.BoxStatusDialog

class BoxStatusRunnable(private val activity: DetailActivity, private val msg: String?) : Runnable {
    override fun run() {
        // Only "open" and "close" are handled; any other message, including null, leaves the
        // screen unchanged.
        when (msg) {
            "open" -> {
                activity.findViewById<TextView>(R.id.tv_openStatus).text = "开启"
                Utils.setTextLeft(activity.findViewById<TextView>(R.id.tv_openStatus), activity, R.mipmap.icon_locker_locked)
                val boxStatus = BoxStatusDialog(activity, "开箱成功！", "光交箱" + activity.mSerial + "开箱成功！", R.mipmap.box_open)
                boxStatus.show()
            }
            "close" -> {
                activity.findViewById<TextView>(R.id.tv_openStatus).text = "关闭"
                Utils.setTextLeft(activity.findViewById<TextView>(R.id.tv_openStatus), activity, R.mipmap.icon_door_closed)
                val boxStatus = BoxStatusDialog(activity, "关箱成功！", "光交箱" + activity.mSerial + "关箱成功！", R.mipmap.box_close)
                boxStatus.show()

            }
        }
    }
}

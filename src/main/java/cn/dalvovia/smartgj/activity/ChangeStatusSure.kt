/*
 * On confirm, flips the open type shown on screen (NB-IoT becomes BT, anything else becomes
 * NBIOT), stores it in activity.type and sends the change for boxId.
 */
package cn.dalvovia.smartgj.activity

import android.widget.TextView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.view.ConfimDialog

class ChangeStatusSure(val activity: DetailActivity) : ConfimDialog.Sure {
    override fun onClick() {
        activity.type = if (activity.findViewById<TextView>(R.id.tv_openType).text.toString() == "NB-IoT") "BT" else "NBIOT"
        NetWorks.change(activity.type, activity.boxId, ChangeStatusSubscriber(this, activity, false))
    }
}

/*
 * When the confirm dialog is accepted, unbinds the door at the selected tab's index in mDoorList
 * and reports the result through UnbindSubscriber with loading shown.
 */
package cn.dalvovia.smartgj.activity

import android.support.design.widget.TabLayout
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.view.ConfimDialog

class UnbindSure(val activity: DetailActivity) : ConfimDialog.Sure {
    override fun onClick() {
        val position = activity.findViewById<TabLayout>(R.id.tab)!!.selectedTabPosition
        NetWorks.unbind(activity.mDoorList!![position].id.toString(), UnbindSubscriber(this, activity, true))
    }
}

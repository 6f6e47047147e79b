/*
 * Applies an open or close message to every door whose lock serial matches serialNo, updating both
 * the stored openStatus and the status label on the tab view at the same index.
 */
package cn.dalvovia.smartgj.activity

import android.widget.TextView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.util.Utils

class LockStatusRunnable(private val activity: DetailActivity, private val serialNo: String, private val msg: String?) : Runnable {
    override fun run() {
        when (msg) {
            "open" -> {
                // viewList is indexed in step with mDoorList, so index i must refer to the same
                // door in both lists.
                activity.mDoorList!!.forEachIndexed { i, doorListBean ->
                    if (doorListBean.lock != null) {
                        if (doorListBean.lock.serialNo == serialNo) {
                            doorListBean.lock.openStatus = "OPEN"
                            activity.viewList[i].findViewById<TextView>(R.id.tv_lock_status).text = "开启"
                            Utils.setTextLeft(activity.viewList[i].findViewById<TextView>(R.id.tv_lock_status), activity, R.mipmap.pic_locker_unlocked)
                        }
                    }
                }
            }
            "close" -> {
                activity.mDoorList!!.forEachIndexed { i, doorListBean ->
                    if (doorListBean.lock != null) {
                        if (doorListBean.lock.serialNo == serialNo) {
                            doorListBean.lock.openStatus = "CLOSE"
                            activity.viewList[i].findViewById<TextView>(R.id.tv_lock_status).text = "关闭"
                            Utils.setTextLeft(activity.viewList[i].findViewById<TextView>(R.id.tv_lock_status), activity, R.mipmap.locker_locked)
                        }
                    }
                }
            }
        }
    }
}

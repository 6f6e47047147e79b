/*
 * Shows the given box message as a toast when posted to the UI thread.
 */
package cn.dalvovia.smartgj.activity

import cn.dalvovia.smartgj.util.ToastUtils

class BoxToastRunnable(private val msg: String?) : Runnable {
    override fun run() {
        ToastUtils.showToast(msg)
    }
}

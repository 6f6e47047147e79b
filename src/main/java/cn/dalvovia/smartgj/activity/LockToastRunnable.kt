package cn.dalvovia.smartgj.activity

import cn.dalvovia.smartgj.util.ToastUtils

/**
 * Shows the lock topic's message for a non-zero status as a toast on the UI thread.
 */
class LockToastRunnable(private val msg: String?) : Runnable {
    override fun run() {
        ToastUtils.showToast(msg)

    }
}

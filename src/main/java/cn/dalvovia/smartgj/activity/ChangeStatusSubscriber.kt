/*
 * Handles the open-type change response: only HTTP 200 shows a success toast and calls initView to
 * redraw the detail screen, and other codes are ignored.
 */
package cn.dalvovia.smartgj.activity

import android.content.Context
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.util.ToastUtils
import retrofit2.Response

class ChangeStatusSubscriber(private val sure: ChangeStatusSure, context: Context?, isLoading: Boolean) : MySubscriber<Response<BaseBean>>(context, isLoading) {
    override fun onNext(baseBeanResponse: Response<BaseBean>) {
        if (baseBeanResponse.code() == 200) {
            ToastUtils.showToast("修改开锁方式成功")
            sure.activity.initView()
        }
    }
}

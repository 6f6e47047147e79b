/*
 * Handles the unbind response. On HTTP 200 with result 0 it shows a success toast and redraws the
 * detail screen through the UnbindSure's activity. On 403 or 500 it parses the error body as
 * BaseBean and shows its errorMessage.
 */
package cn.dalvovia.smartgj.activity

import android.content.Context
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.util.ToastUtils
import com.google.gson.Gson
import retrofit2.Response

class UnbindSubscriber(private val sure: UnbindSure, context: Context?, isLoading: Boolean) : MySubscriber<Response<BaseBean>>(context, isLoading) {

    public override fun onNext(response: Response<BaseBean>?) {
        when {
            // A 200 with any other result, or any other status code, falls through silently.
            response!!.code() == 200 -> when {
                response.body().result == 0 -> {
                    ToastUtils.showToast("解绑智能锁成功")
                    sure.activity.initView()
                }
            }
            response.code() == 500 -> {
                val gson = Gson()
                val baseBean = gson.fromJson(response.errorBody().string(), BaseBean::class.java)
                ToastUtils.showToast(baseBean.errorMessage)
            }
            response.code() == 403 -> {
                val gson = Gson()
                val baseBean = gson.fromJson(response.errorBody().string(), BaseBean::class.java)
                ToastUtils.showToast(baseBean.errorMessage)
            }
        }
    }
}

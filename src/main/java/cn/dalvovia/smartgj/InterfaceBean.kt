/*
 * Groups the list-row click callbacks that adapters call with a row position (plus a type for
 * OnItemClickType) and a Retrofit declaration that form-posts a code field to lock/open.
 */
package cn.dalvovia.smartgj

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

class InterfaceBean {

    interface OnItemClick {
        fun click(position: Int)
    }
    interface OnItemClickType {
        fun click(position: Int,type: Int)
    }

    interface OnOpenClick {
        fun click(position: Int)
    }

    interface OnRepairClick {
        fun click(position: Int)
    }

    interface open{
        @FormUrlEncoded
        @POST("lock/open")
        fun getString(@Field("code") code: String): Call<ResponseBody>
    }

}

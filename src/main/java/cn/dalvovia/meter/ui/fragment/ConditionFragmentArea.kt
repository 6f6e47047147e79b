/*
 * Fetches report records from the network and draws them as a chart in a WebView that loads a
 * bundled HTML page. onCreateView inflates the layout and starts initData. On a 200 response, each
 * record's field and amount are appended to two parallel lists. initView then turns both lists
 * into JSON arrays and passes them to the page's createChart function once the page has loaded.
 * Any other status has its error body parsed as BaseBean, and its message is shown as a toast.
 */
package cn.dalvovia.meter.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.ReportBean
import cn.dalvovia.smartgj.fragment.BaseFragment
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils

import com.alibaba.fastjson.JSON
import com.google.gson.Gson

import retrofit2.Response

class ConditionFragmentArea : BaseFragment(){
    private var mWv: WebView? = null
    private var mInflate: View? = null
    private var mContext: Context? = null
    private var name: String? = null
    /**
     * Parallel to mAmounts: index i of one belongs with index i of the other. Neither list is
     * cleared, so records from every initData call accumulate.
     */
    private var mFields: MutableList<String>? = ArrayList()
    private var mAmounts: MutableList<Int>? = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // name doubles as a "view already built" marker. Once the read below yields a non-null
        // value, later calls return the same mInflate without inflating again or sending another
        // request.
        if (name == null) {
            name = SharedpreferencesUtil.getValueFromShared("name", context)
            mInflate = inflater.inflate(R.layout.fragment_condition_area, container, false)
            mWv = mInflate!!.findViewById(R.id.wv_area)
            initData()
        }
        return mInflate
    }

    companion object {
        fun newInstance(): ConditionFragmentArea {
            return ConditionFragmentArea()
        }
    }

    private fun initData() {
        NetWorks.report(object : MySubscriber<Response<List<ReportBean>>>(context, false) {
            override fun onNext(t: Response<List<ReportBean>>?) {
                if (t!!.code() == 200) {
                    val body = t.body()
                    // initView runs inside the loop, so three records load the page three times.
                    // Only the last load carries all three pairs.
                    for(reportBean in body){
                        mFields!!.add(reportBean.field)
                        mAmounts!!.add(reportBean.amount)
                        initView(mFields,mAmounts)
                    }
                } else {
                    try {
                        val string = t.errorBody().string()
                        val fromJson = Gson().fromJson(string, BaseBean::class.java)
                        ToastUtils.showToast(fromJson.errorMessage)
                    } catch (e: Exception) {
                        Logger.e("sfy", e.toString())
                    }
                }
            }
        })
    }

    private fun initView(mFields: List<String>?, mAmounts: List<Int>?) {
        val array1=JSON.toJSON(mFields).toString()
        val array2=JSON.toJSON(mAmounts).toString()
        Logger.e("sfy","array1="+array1+"===array2="+array2)
        mWv!!.settings.allowFileAccess = true
        mWv!!.settings.javaScriptEnabled = true // 可用JS
        mWv!!.settings.setSupportZoom(true) // 支持缩放
        mWv!!.settings.builtInZoomControls = false  // 隐藏缩放按钮
        mWv!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN// 排版适应屏幕
        mWv!!.settings.loadWithOverviewMode = true // setLoadWithOverviewMode方法是设置webview加载的页面的模式。
        mWv!!.loadUrl("file:///android_asset/echart/myechartArea.html")
        // The client is set just after loadUrl on the main thread, so it is in place for this
        // load's callbacks.
        mWv!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) { // 页面加载完成
                // createChart comes from the asset page. Calling it only after onPageFinished
                // means the page's script has run before the function is invoked.
                mWv!!.loadUrl("javascript:createChart($array1,$array2);")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) { // 页面开始加载
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mContext = context
    }
}

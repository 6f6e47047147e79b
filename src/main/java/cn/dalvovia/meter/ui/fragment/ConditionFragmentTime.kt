/*
 * Shows a chart of report records in a WebView, built in the same way as the area chart but with
 * its own request and asset page. onCreateView inflates the layout once, finds the RecyclerView
 * and the WebView, and starts initData. Each record from a 200 response extends the parallel field
 * and amount lists and triggers initView. initView fills a fixed list of labels into a
 * RecyclerView that it then hides, configures the WebView, and loads the chart page. A spinner
 * dialog is shown when a page starts loading and dismissed after createChart has been sent.
 */
package cn.dalvovia.meter.ui.fragment

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.ReportTimeAdapter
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

class ConditionFragmentTime : BaseFragment() {
    private var mWv: WebView? = null
    private var mInflate: View? = null
    private var mContext: Context? = null
    /**
     * Labels for the timeline list, rebuilt from the constants in initView each time it runs.
     */
    private var mData: MutableList<String>? = ArrayList()
    private var mRvTimeline: RecyclerView? = null
    private var name: String? = null
    private var mFields: MutableList<String>? = ArrayList()
    private var mAmounts: MutableList<Int>? = ArrayList()
    /**
     * Null until the first onPageStarted; afterwards it holds the most recent spinner dialog.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Same guard as the area chart: a non-null name means the view and request already exist.
        if (name == null) {
            name = SharedpreferencesUtil.getValueFromShared("name", context)
            mInflate = inflater.inflate(R.layout.fragment_condition_time, container, false)
            mRvTimeline = mInflate!!.findViewById(R.id.rv_fragment_time)
            mWv = mInflate!!.findViewById(R.id.wv_time)
            initData()
        }
        return mInflate
    }

    companion object {
        fun newInstance(): ConditionFragmentTime {
            return ConditionFragmentTime()
        }
    }

    private fun initData() {
        // The two string arguments are passed to the request exactly as written here.
        NetWorks.reportInstall("30", "日", object : MySubscriber<Response<List<ReportBean>>>(context, false) {
            override fun onNext(t: Response<List<ReportBean>>?) {
                if (t!!.code() == 200) {
                    val body = t.body()
                    // initView runs once per record, so the page is reloaded after every item,
                    // with the lists as filled so far.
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
        // Clearing first keeps repeated initView calls at exactly eight labels instead of adding
        // eight more each time.
        mData!!.clear()
        mData!!.add("设备更换")
        mData!!.add("设备维护")
        mData!!.add("设备安装")
        mData!!.add("设备安装")
        mData!!.add("设备安装")
        mData!!.add("设备安装")
        mData!!.add("设备安装")
        mData!!.add("设备安装")
        // mContext is set in onAttach, which runs before onCreateView has started the request.
        mRvTimeline!!.layoutManager = LinearLayoutManager(mContext)
        mRvTimeline!!.adapter = ReportTimeAdapter(mData!!)
        // The timeline gets its adapter but is set to GONE, so only the WebView chart is visible.
        mRvTimeline!!.visibility = View.GONE
        mWv!!.settings.allowFileAccess = true
        mWv!!.settings.javaScriptEnabled = true // 可用JS
        mWv!!.settings.setSupportZoom(true) // 支持缩放
        mWv!!.settings.builtInZoomControls = false  // 隐藏缩放按钮
        mWv!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN// 排版适应屏幕
        mWv!!.settings.loadWithOverviewMode = true // setLoadWithOverviewMode方法是设置webview加载的页面的模式。
        mWv!!.loadUrl("file:///android_asset/echart/myechartHealth.html")
        mWv!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) { // 页面加载完成
                // array1 and array2 are captured from this initView call, so each load draws the
                // lists as they stood when it was started.
                mWv!!.loadUrl("javascript:createChart($array1,$array2);")
                // The check covers a finish that arrives before any onPageStarted has created a
                // dialog.
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) { // 页面开始加载
                // A new dialog is made on every page start; with several reloads in a row the
                // older one is dismissed first, so onPageFinished leaves none on screen.
                progressDialog?.dismiss()
                // The dialog is built on the attached context rather than the application context.
                progressDialog = ProgressDialog(mContext)
                progressDialog!!.setMessage("正在加载图表，请稍后...")
                progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                progressDialog!!.show()
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }
}

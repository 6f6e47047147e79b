/*
 * Shows report totals as a chart in a WebView, with three tabs that each pick a period value.
 * onCreateView builds the view once, wires the tabs and makes the first request. Each tab click
 * stores its value in count and calls initData. initData requests the report for that value,
 * rebuilds the field list and the name/value list from the reply, and hands both to initView.
 * initView loads a local chart page and, once the page finishes, calls its createChart script with
 * both lists as JSON arrays. count is state shared by the tab listeners, the request and the reply
 * check.
 */
package cn.dalvovia.meter.ui.fragment

import android.annotation.TargetApi
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.ReportBean
import cn.dalvovia.smartgj.bean.ReportCopyBean
import cn.dalvovia.smartgj.fragment.BaseFragment
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils

import com.alibaba.fastjson.JSON
import com.google.gson.Gson

import java.util.ArrayList

import retrofit2.Response

class ConditionFragmentAll : BaseFragment() {
    /**
     * Holds the selected tab's value as a string, one of "1", "3" or "12". initData sends it, and
     * the reply handler compares against it.
     */
    private var count: String? = null
    private var name: String? = null
    private var mInflate: View? = null
    private var mWv: WebView? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Filled by initData from each reply and read by initView. Both lists are cleared at the start
     * of each successful reply.
     */
    private var mFields: MutableList<String>? = ArrayList()
    private var mNameValues: MutableList<ReportCopyBean>? = ArrayList()
    /**
     * Set in onAttach and used as the context for the progress dialogs.
     */
    private var mContext: Context? = null

    companion object {
        fun newInstance(): ConditionFragmentAll {
            return ConditionFragmentAll()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The body runs only while name is still null. Once name is set, a repeated onCreateView
        // returns the view already built instead of inflating and wiring a new one.
        if (name == null) {
            name = SharedpreferencesUtil.getValueFromShared("name", context)
            // The first tab is the default: count starts at "1", and the first request runs before
            // any click.
            count = "1"
            mInflate = inflater.inflate(R.layout.fragment_condition_all, container, false)
            mWv = mInflate!!.findViewById(R.id.wv_all)
            val llShape = mInflate!!.findViewById<LinearLayout>(R.id.ll_shape)
            val ivShape = mInflate!!.findViewById<ImageView>(R.id.iv_shape)
            val llReport = mInflate!!.findViewById<LinearLayout>(R.id.ll_report)
            val ivReport = mInflate!!.findViewById<ImageView>(R.id.iv_report)
            val llYear = mInflate!!.findViewById<LinearLayout>(R.id.ll_year)
            val ivYear = mInflate!!.findViewById<ImageView>(R.id.iv_year)
            initData()
            llShape.setOnClickListener {
                // Each tab ignores a click on itself. Otherwise it sets count, shows only its own
                // marker image and requests the data again.
                if (count != "1") {
                    count = "1"
                    ivShape.visibility = View.VISIBLE
                    ivReport.visibility = View.GONE
                    ivYear.visibility = View.GONE
                    initData()
                }
            }
            llReport.setOnClickListener {
                if (count != "3") {
                    count = "3"
                    ivShape.visibility = View.GONE
                    ivReport.visibility = View.VISIBLE
                    ivYear.visibility = View.GONE
                    initData()
                }
            }
            llYear.setOnClickListener {
                if (count != "12") {
                    count = "12"
                    ivShape.visibility = View.GONE
                    ivReport.visibility = View.GONE
                    ivYear.visibility = View.VISIBLE
                    initData()
                }
            }
        }
        return mInflate
    }

    private fun initData() {
        // The value being sent is captured here so that onNext can tell whether count has changed
        // since this request was made.
        val requested = count
        // count goes as the first argument, with the same second argument for every tab. The reply
        // arrives in onNext.
        NetWorks.reportInstall(count,"月",object : MySubscriber<Response<List<ReportBean>>>(context, false) {
            override fun onNext(t: Response<List<ReportBean>>?) {
                // A reply for a tab no longer selected is dropped, and both lists are cleared per
                // reply, so quick tab switches do not mix two periods' rows.
                if (requested != count) return
                // Only HTTP 200 is treated as success; any other code goes to the error branch.
                if (t!!.code() == 200) {
                    mNameValues!!.clear()
                    mFields!!.clear()
                    val body = t.body()
                    // mFields holds the field names and mNameValues holds the name and value pairs, one
                    // entry per ReportBean in the same order.
                    for (reportBean: ReportBean in body!!) {
                        val reportCopyBean = ReportCopyBean()
                        reportCopyBean.name = reportBean.field
                        reportCopyBean.value = reportBean.amount
                        mNameValues!!.add(reportCopyBean)
                        mFields!!.add(reportBean.field)
                        initView(mFields,mNameValues)
                    }
                } else {
                    // The error body is parsed as a BaseBean and its errorMessage is toasted. A
                    // missing body or unparsable JSON throws, and that exception is only logged,
                    // so the user sees nothing.
                    try {
                        val string: String = t.errorBody()!!.string()
                        val fromJson = Gson().fromJson(string, BaseBean::class.java)
                        ToastUtils.showToast(fromJson.errorMessage)
                    } catch (e: Exception) {
                        Logger.e("sfy", e.toString())
                    }
                }
            }
        })
    }

    /**
     * Both lists are turned into JSON text with fastjson. For example, fields a and b with amounts
     * 3 and 4 give array1 as ["a","b"], and array2 as one object per pair carrying name and value.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun initView(mFields: MutableList<String>?, mNameValues: MutableList<ReportCopyBean>?) {
        val array1 = JSON.toJSON(mFields).toString()
        val array2 = JSON.toJSON(mNameValues).toString()

        Logger.e("sfy", "array1=" + array1 + "===array2=" + array2)
        mWv!!.settings.allowFileAccess = true// 设置可以访问文件
        mWv!!.settings.javaScriptEnabled = true// 设置支持Js
        mWv!!.settings.setSupportZoom(true)//支持缩放
        mWv!!.settings.builtInZoomControls = false//设置内置的缩放控件
        mWv!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//自适应屏幕
        mWv!!.settings.loadWithOverviewMode = true//自适应屏幕
        // The chart page is a local asset, loaded only after file access and JavaScript have been
        // enabled above.
        mWv!!.loadUrl("file:///android_asset/echart/myechartAll.html")

        mWv!!.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                // The arrays are placed into the script as JavaScript literals, not quoted
                // strings, so createChart receives real arrays. The call is made only after the
                // page has finished loading.
                mWv!!.loadUrl("javascript:createChart($array1,$array2);")

                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // A new dialog is created on every page start; the older one is dismissed first,
                // so onPageFinished leaves none on screen.
                progressDialog?.dismiss()
                progressDialog = ProgressDialog(mContext)
                progressDialog!!.setMessage("正在加载图表，请稍后...")
                progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                progressDialog!!.show()
            }
        }
    }
    /**
     * onAttach runs before onCreateView, so mContext is set before any dialog is built.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

}

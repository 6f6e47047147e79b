/*
 * Shows a single report as a chart in a WebView. onCreateView inflates the layout once and calls
 * initData, which creates the progress dialog and requests the report. From the reply, initData
 * builds three parallel lists: name/value pairs, nested ReportToolBean entries and the raw
 * amounts. initView loads a local chart page and, once it finishes, calls createChart with both
 * bean lists as JSON arrays and the largest amount. The dialog made in initData is shown on page
 * start and dismissed on page finish, so initData must run before initView.
 */
package cn.zaldero.meter.ui.fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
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
import cn.dalvovia.smartgj.bean.ReportCopyBean
import cn.dalvovia.smartgj.bean.ReportToolBean
import cn.dalvovia.smartgj.fragment.BaseFragment
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils

import com.alibaba.fastjson.JSON
import com.google.gson.Gson

import java.util.ArrayList
import java.util.Collections

import retrofit2.Response

class ConditionFragment : BaseFragment() {
    private var name: String? = null
    private var mInflate: View? = null
    private var mWv: WebView? = null
    private var progressDialog: ProgressDialog? = null
    private var mNameValues: MutableList<ReportCopyBean>? = ArrayList()
    /**
     * Each entry is named after the report field and wraps its amount in a one-item value list
     * under a fixed label.
     */
    private var mToolBeans: MutableList<ReportToolBean>? = ArrayList()
    private var mAmounts: MutableList<Int>? = ArrayList()
    /**
     * Largest amount in mAmounts so far, passed to the chart as its third argument.
     */
    private var maxValue: Int? = 0
    private var mContext: Context? = null

    companion object {
        fun newInstance(): ConditionFragment {
            return ConditionFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The body runs only while name is still null, so a repeated onCreateView returns the view
        // built earlier.
        if (name == null) {
            name = SharedpreferencesUtil.getValueFromShared("name", context)
            mInflate = inflater.inflate(R.layout.fragment_condition, container, false)
            mWv = mInflate!!.findViewById(R.id.wv_condition)

            initData()
        }
        return mInflate
    }

    private fun initData() {
        // The dialog is created before the request because onPageStarted calls show on it with no
        // null check. mContext comes from onAttach.
        progressDialog = ProgressDialog(mContext)
        NetWorks.report(object : MySubscriber<Response<List<ReportBean>>>(context, false) {
            override fun onNext(t: Response<List<ReportBean>>?) {
                // Only HTTP 200 counts as success.
                if (t!!.code() == 200) {

                    val body = t.body()
                    // mNameValues, mToolBeans and mAmounts each get exactly one entry per ReportBean, so
                    // they stay the same length and in the same order.
                    for (reportBean: ReportBean in body!!) {

                        val reportCopyBean = ReportCopyBean()
                        reportCopyBean.name = reportBean.field
                        reportCopyBean.value = reportBean.amount
                        mNameValues!!.add(reportCopyBean)

                        mAmounts!!.add(reportBean.amount)

                        val reportToolBean = ReportToolBean()
                        reportToolBean.name = reportBean.field
                        reportToolBean.value = ArrayList()
                        // The inner bean pairs the fixed label with this field's amount.
                        val valueBean = ReportToolBean.ValueBean()
                        valueBean.name = "数量"
                        valueBean.value = reportBean.amount
                        reportToolBean.value.add(valueBean)
                        mToolBeans!!.add(reportToolBean)

                        // Recomputed after each add, so mAmounts is never empty here. For amounts
                        // 5, 12 and 7, maxValue becomes 5, then 12, then stays 12.
                        maxValue = Collections.max(mAmounts)

                        initView(mNameValues,mToolBeans,maxValue)
                    }

                } else {
                    // The error body is read as a BaseBean and its errorMessage is toasted. Any
                    // failure while reading or parsing it is only logged.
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



    @SuppressLint("SetJavaScriptEnabled")
    private fun initView(mNameValues: MutableList<ReportCopyBean>?, mToolBeans: MutableList<ReportToolBean>?, maxValue: Int?) {
        // Both lists become JSON arrays via fastjson. Each ReportToolBean serializes with its
        // nested one-item value list.
        val array1 = JSON.toJSON(mNameValues).toString()
        val array2 = JSON.toJSON(mToolBeans).toString()

        Logger.e("sfy","array1="+array1+"===array2="+array2+"===maxValue="+maxValue)
        mWv!!.settings.allowFileAccess = true// 设置可以访问文件
        mWv!!.settings.javaScriptEnabled = true// 设置支持Js
        mWv!!.settings.setSupportZoom(true)//支持缩放
        mWv!!.settings.builtInZoomControls = false//设置内置的缩放控件
        mWv!!.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//自适应屏幕
        mWv!!.settings.loadWithOverviewMode = true//自适应屏幕
        mWv!!.loadUrl("file:///android_asset/echart/myechart.html")

        mWv!!.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                // maxValue goes in as plain number text, so the call reads like
                // createChart([...],[...],12). It runs only once the page has loaded.
                mWv!!.loadUrl("javascript:createChart($array1,$array2,${maxValue.toString()});")

                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Reuses the dialog created in initData, so each page start shows the same dialog
                // that onPageFinished dismisses.
                progressDialog!!.setMessage("正在加载图表，请稍后...")
                progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                progressDialog!!.show()
            }
        }
    }

    /**
     * onAttach runs before onCreateView, so mContext is ready when initData builds the dialog.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

}

/*
 * Shows one work order's handling details, which arrive as JSON. initView parses the "contentBean"
 * extra with Gson and copies the operator name, time and detail into text views. It then splits
 * the file URL string into a list and gives it to a three-column photo grid adapter.
 */
package cn.dalvovia.smartgj.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.widget.TextView

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.ConductPhotoAdapter
import cn.dalvovia.smartgj.bean.WorkOrderBean
import cn.dalvovia.smartgj.util.Logger

import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_conduct_detail.*

class ConductDetailActivity : BaseActivity() {

    private var workDetail: WorkOrderBean.ContentBean.WorkDetailsBean? = null
    private var contentBean: String? = null
    private var mConductPhotoAdapter: ConductPhotoAdapter? = null
    private val mListImage: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conduct_detail)
        setStatusBar(true, true, R.color.white)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        val mTitle = findViewById<TextView>(R.id.toolbar_title)
        mTitle.text = "办理详情"

        initView()
    }

    private fun initView() {
        // Callers must pass a JSON object for WorkDetailsBean, because a missing extra gives a
        // null bean and the !! dereferences below then throw.
        contentBean = intent.getStringExtra("contentBean")
        workDetail = Gson().fromJson(contentBean, WorkOrderBean.ContentBean.WorkDetailsBean::class.java)
        Logger.e("fromJson", workDetail.toString())
        tv_addr.text = workDetail!!.operator!!.name
        tv_time.text = workDetail!!.workTime
        tv_demand.text = workDetail!!.detail
        // Image URLs are tab-separated
        if (workDetail!!.fileUrls != ""){
            // For example, "a.jpg\tb.jpg" gives two entries, which are appended to mListImage.
            val split = workDetail!!.fileUrls.split("\t")
            mListImage += split
        }
        rv_picture.layoutManager = GridLayoutManager(this, 3)
        mConductPhotoAdapter = ConductPhotoAdapter(this, mListImage, false)
        rv_picture.adapter = mConductPhotoAdapter

    }
}

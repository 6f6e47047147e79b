/*
 * Lists repair reports page by page, filtered by a report type and an optional time range.
 * Pull-to-refresh resets the page to 0 and load-more increments it; both call initData. initData
 * reads the time text fields and mType, then asks NetWorks.repairList for that page. The first
 * page replaces the shared list and updates the total, and later pages append to it. The drop-down
 * and the time pickers only store the chosen filters, which are applied on the next refresh, for
 * example the one the search button starts. Tapping a row opens RepairDetailActivity with that
 * item.
 */
package cn.dalvovia.smartgj.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.RepairListAdapter
import cn.dalvovia.smartgj.bean.RepairBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils

import com.bigkoo.pickerview.TimePickerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_repair_list.*

import retrofit2.Response

class RepairListActivity : BaseActivity(), OnRefreshLoadMoreListener, View.OnClickListener {
    private var mAdapter: RepairListAdapter? = null
    private val mList: ArrayList<RepairBean.ContentBean> = ArrayList()
    /**
     * Zero-based page index; onLoadMore increments it before requesting, and onRefresh resets it.
     */
    private var page = 0
    /**
     * Server type code sent with each request; empty means all types, and the drop-down sets it.
     */
    private var mType = ""
    /**
     * Picker timestamps in milliseconds; 0 means not chosen yet. They are used only to reject a
     * start later than the end.
     */
    private var dataStart:Long=0
    private var dataEnd:Long=0

    /**
     * Maps each display label to its type code; being a HashMap, the drop-down shows keys in hash
     * order, not insertion order.
     */
    private val map: HashMap<String, String> = HashMap<String, String>()
    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        ++page
        initData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        page = 0
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        toolbar_title.text = "报错记录"
        setStatusBar(true, true, R.color.white)
        map["全部"] = ""
        map.put("智能锁已开启，但应用显示关闭", "LOCK_MISMATCH_OPEN")
        map.put("智能锁已关闭，但应用显示开启", "LOCK_MISMATCH_CLOSE")
        map.put("光交箱已开启，但应用显示关闭", "BOX_MISMATCH_OPEN")
        map.put("光交箱已关闭，但应用显示开启", "BOX_MISMATCH_CLOSE")
        tv_type.text = "全部"
        refreshLayout.autoRefresh()
        refreshLayout.setOnRefreshLoadMoreListener(this)
        tv_type.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        tv_startTime.setOnClickListener(this)
        tv_endTime.setOnClickListener(this)
        // The adapter shares mList, so initData's clear and addAll show up after
        // notifyDataSetChanged.
        mAdapter = RepairListAdapter(mList)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.divider)
        divider.setDrawable(drawable!!)
        recyclerView.addItemDecoration(divider)
        mAdapter!!.setOnItemClick(object : InterfaceBean.OnItemClick {
            override fun click(position: Int) {
                val intent = Intent(this@RepairListActivity, RepairDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("detail", mList[position])
                intent.putExtras(bundle)
                startActivity(intent)
            }

        })
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_type -> dropDownBox(tv_type, map)
            // Search goes through a refresh so that the page is reset to 0 before the new filters
            // are sent.
            R.id.tv_search -> refreshLayout.autoRefresh()
            R.id.tv_startTime -> showTime(tv_startTime,0)
            R.id.tv_endTime -> showTime(tv_endTime,1)
        }
    }

    /**
     * which selects the bound being picked: 0 for the start, anything else for the end.
     */
    private fun showTime(timeView: TextView,which:Int) {
        //时间选择器
        val pvTime = TimePickerView.Builder(this,
                TimePickerView.OnTimeSelectListener { date, v ->//选中事件回调
                    val kept = if (which == 0) dataStart else dataEnd
                    if(which==0){
                        dataStart=date.time
                    }else{
                        dataEnd=date.time
                    }
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm").format(date)
                    // Checked only once both bounds are set; a compareDate result of 1 is taken to
                    // mean the start is later than the end; the bound then gets its old value back and
                    // the field keeps its previous text.
                    if (dataStart!=0L&&dataEnd!=0L&&Utils.compareDate(dataStart,dataEnd)==1){
                        ToastUtils.showToast("起始时间不可以晚于结束时间！")
                        if (which == 0) dataStart = kept else dataEnd = kept
                    }else{
                        timeView.text = format
                    }
                }).setContentSize(14).setTitleSize(16).setType(booleanArrayOf(true, true, true, true, true, false)).build()
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }

    private fun initData() {
        var start=tv_startTime.text.toString().trim()
        var end=tv_endTime.text.toString().trim()
        // Empty means no bound; otherwise seconds are appended, so "yyyy-MM-dd HH:mm" text is sent
        // as "yyyy-MM-dd HH:mm:ss".
        if(start!=""){
            start+=":00"
        }
        if(end!=""){
            end+=":00"
        }
        NetWorks.repairList(page.toString(), mType, intent.getStringExtra("boxId"), "", "", start,end, object : MySubscriber<Response<RepairBean>>(this, false) {
            override fun onNext(t: Response<RepairBean>?) {
                // Only a 200 response changes the list or the total; any other one only ends the spinner.
                if (t!!.code() == 200) {
                    // The total is shown only for the first page, since later pages share the same
                    // count.
                    if (page == 0) {
                        tv_total.text = "共有" + t.body().totalElements + "条相关报错记录"
                    }
                    if (page == 0) {
                        mList.clear()
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                    // Items are appended in the order the server returns them.
                    mList.addAll(t.body().content)
                    mAdapter!!.notifyDataSetChanged()
                } else if (page == 0) {
                    refreshLayout.finishRefresh()
                } else {
                    // The refused page is asked for again by the next load-more.
                    page--
                    refreshLayout.finishLoadMore()
                }
            }
        })
    }

    /**
     * Lists the map's labels in a popup; picking one sets the label text and mType but does not
     * start a search.
     */
    private fun dropDownBox(textView: TextView, map: HashMap<String, String>) {
        val dropDown = layoutInflater.inflate(R.layout.layout_drop_down, null)
        val listView = dropDown.findViewById<ListView>(R.id.hierachy_listview)
        val popupWindow = PopupWindow(dropDown, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        val list = ArrayList<String>()
        for (key in map.keys) {
            list.add(key)
        }
        val hierachyLvAdp = ArrayAdapter(this, R.layout.simple_spinner_item, list)
        listView.adapter = hierachyLvAdp
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            textView.text = list[position]
            popupWindow.dismiss()
            // The label comes from the same map's keys, so the lookup always finds a value.
            mType = map[list[position]]!!

        }
        popupWindow.isFocusable = false
        popupWindow.isTouchable = true
        // Outside touch together with a non-null background lets a tap outside the popup close it.
        popupWindow.isOutsideTouchable = true
        popupWindow.contentView = dropDown
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        Utils.showAsDropDown(popupWindow, textView, 0, 20)

        // The popup fills the screen, so a tap on the empty area of its root view also closes it.
        dropDown.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
    }
}

/*
 * Shows a paged list of warning events for one box, filtered by error type and time range, and
 * lets the user tick events and delete them. The box name and id come from intent extras in
 * onCreate. onCreate wires a WarnAdapter to the shared mList field, loads the error-type choices
 * and starts a refresh. Refresh and load-more both go through initData, which sends page, box id,
 * mErrorCode and mOccurTime. Page 0 replaces the list and later pages append to it. The filter
 * pickers and the search button only set those fields and call autoRefresh, so every filter change
 * starts again from page 0.
 */
package cn.dalvovia.smartgj.activity

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.WarnAdapter
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.BoxEventBean
import cn.dalvovia.smartgj.bean.ErrorBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils

import com.bigkoo.pickerview.TimePickerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_warn_record.*

import retrofit2.Response

class WarnRecordActivity : BaseActivity(), OnRefreshLoadMoreListener {
    /**
     * Epoch millis of the chosen end and start times. 0 means not picked yet, and while either is
     * 0 showTime skips its order check.
     */
    private var dataEnd: Long = 0
    private var dataStart: Long = 0
    var mAdapter: WarnAdapter? = null
    /**
     * 1 while the list is in selection mode (the button shows the clear label) and 0 otherwise. It
     * reaches the adapter through setType.
     */
    internal var mType = 0
    /**
     * Zero-based page index sent to the server. It is reset to 0 on refresh and incremented before
     * each load-more.
     */
    private var page = 0
    private var mBoxSerial = ""
    /**
     * Backing list passed to mAdapter by reference, so changes made here appear after
     * notifyDataSetChanged.
     */
    internal var mList = ArrayList<BoxEventBean.ContentBean>()
    /**
     * Error types for the drop-down. Index 0 is always the synthetic all-types entry with code -1,
     * added in initErrorCode.
     */
    private var mErrorList = ArrayList<ErrorBean>()
    private var mBoxId = ""
    /**
     * Time-range filter built by the search button. It stays empty, meaning no time filter, until
     * a search succeeds.
     */
    private var mOccurTime = ""
    /**
     * Error code filter as a string. Empty means all types.
     */
    private var mErrorCode = ""

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        // The page advances before the request, and initData appends rather than replaces whenever
        // page is not 0.
        page++
        initData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        page = 0
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warn_record)
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        setStatusBar(true, true, R.color.white)
        mBoxSerial = intent.getStringExtra("boxName")
        mBoxId = intent.getStringExtra("boxId")
        toolbar_title.text = mBoxSerial
        toolbar_title.setTextColor(resources.getColor(R.color.text_blue))
        Utils.setTextLeft(toolbar_title, this, R.mipmap.icon_position_blue)
        mAdapter = WarnAdapter(mList)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Fetched once here. Until the response arrives, mErrorList is empty and the drop-down
        // opens with no entries.
        initErrorCode()
        et_errorType.setOnClickListener {
            dropDownBox(et_errorType, mErrorList)
        }
        refreshLayout.autoRefresh()
        refreshLayout.setOnRefreshLoadMoreListener(this)
        tv_start_time.setOnClickListener { showTime(tv_start_time, 0) }
        tv_end_time.setOnClickListener { showTime(tv_end_time, 1) }
        // The button toggles on its label. The first tap enters selection mode. The second tap
        // gathers the checked ids and deletes them, or leaves selection mode if nothing is
        // checked.
        tv_choose.setOnClickListener {
            if (tv_choose.text == "清除告警") {
                val ids = ArrayList<Int>()
                val warnIds = StringBuilder()
                for (i in mList.indices) {
                    if (mList[i].checked) {
                        ids.add(mList[i].id)
                    }
                }
                // Joins the ids with commas and no trailing comma, e.g. [3, 7, 9] gives "3,7,9".
                for (i in ids.indices) {
                    if (i < ids.size - 1) {
                        warnIds.append(ids[i].toString()).append(",")
                    } else {
                        warnIds.append(ids[i].toString())
                    }
                }
                // An empty string here means no row was ticked.
                if (!TextUtils.isEmpty(warnIds.toString())) {
                    NetWorks.deleteWarn(warnIds.toString(), object : MySubscriber<Response<BaseBean>>(this, true) {
                        override fun onNext(t: Response<BaseBean>?) {
                            // Only HTTP 200 counts as success. Any other code leaves the label and
                            // the list untouched.
                            if (t!!.code() == 200) {
                                ToastUtils.showToast("清除告警成功")
                                tv_choose.text = "选择"
                                mType = 0
                                mAdapter!!.setType(mType)
                                refreshLayout.autoRefresh()
                            }
                        }
                    })
                } else {
                    tv_choose.text = "选择"
                    // The label was just reset, so this always yields 0 and leaves selection mode.
                    mType = if (tv_choose.text == "清除告警") 1 else 0
                    mAdapter!!.setType(mType)
                    mAdapter!!.notifyDataSetChanged()
                    return@setOnClickListener
                }
            } else {
                tv_choose.text = "清除告警"
            }
            // Derives the mode from the label as it is now and redraws every row with the new
            // type.
            mType = if (tv_choose.text == "清除告警") 1 else 0
            mAdapter!!.setType(mType)
            mAdapter!!.notifyDataSetChanged()
        }
        tv_search.setOnClickListener {
            if (TextUtils.isEmpty(tv_start_time.text.toString())) {
                ToastUtils.showToast("请选择开始时间")
            } else if (TextUtils.isEmpty(tv_end_time.text.toString())) {
                ToastUtils.showToast("请选择结束时间")
            } else {
                // Both pickers produce minute precision, so each bound gets ":00" seconds appended
                // and the two are joined with "~".
                mOccurTime = tv_start_time.text.toString() + ":00~" + tv_end_time.text.toString() + ":00"
                refreshLayout.autoRefresh()
            }
        }
        mAdapter!!.setOnItemClick(object : InterfaceBean.OnItemClickType {
            override fun click(position: Int, type: Int) {
                val contentBean = mList[position]
                // Flips the checked flag on the tapped event. set() stores the same object back at
                // its position.
                contentBean.checked = !contentBean.checked
                mList.set(position, contentBean)
                mAdapter!!.notifyDataSetChanged()
            }
        })
    }


    private fun initData() {
        // Requests page size 20 of WARNING events for this box. The filters are read from fields,
        // so callers must set mErrorCode or mOccurTime before triggering a refresh.
        NetWorks.boxEvent(page.toString(), "20", mBoxId, "WARNING", "", mErrorCode, mOccurTime, object : MySubscriber<Response<BoxEventBean>>(this, false) {
            override fun onNext(t: Response<BoxEventBean>?) {
                if (t!!.code() == 200) {
                    // Page 0 clears the list and ends the refresh spinner. Other pages append and
                    // end load-more. A non-200 response ends the indicator and keeps the list.
                    if (page == 0) {
                        mList.clear()
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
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

    private fun initErrorCode() {
        NetWorks.error(object : MySubscriber<Response<List<ErrorBean>>>(this, true) {
            override fun onNext(t: Response<List<ErrorBean>>?) {
                if (t!!.code() == 200) {
                    // Clearing first keeps repeated calls from duplicating entries. The all-types
                    // entry with code -1 is inserted ahead of the server items, so it always sits
                    // at index 0.
                    mErrorList.clear()
                    val errorAll = ErrorBean()
                    errorAll.describe = "全部"
                    errorAll.code = -1
                    mErrorList.add(errorAll)
                    mErrorList.addAll(t.body())
                }
            }
        })
    }


    /**
     * 仿Spinner下拉选择框
     * @param textView 显示所选项并作为弹出框锚点的视图
     * @param list 可选的错误类型
     */
    private fun dropDownBox(textView: TextView, list: List<ErrorBean>) {
        val dropDown = layoutInflater.inflate(R.layout.layout_drop_down, null)
        val listView = dropDown.findViewById<ListView>(R.id.hierachy_listview)
        val popupWindow = PopupWindow(dropDown, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        val labels = ArrayList<String>()
        // Labels are built in list order, so a ListView position indexes the matching ErrorBean in
        // list.
        for (errorBean in list) {
            val describe = errorBean.describe
            labels.add(describe!!)
        }
        val hierachyLvAdp = ArrayAdapter(this, R.layout.simple_spinner_item, labels)
        listView.adapter = hierachyLvAdp
        listView.setOnItemClickListener { parent, view, position, id ->
            textView.text = list[position].describe
            popupWindow.dismiss()
            // Picking the all-types entry, matched by its label, clears the filter. Any other
            // entry stores its numeric code. Either way the list reloads from page 0.
            if (textView.text == "全部") {
                mErrorCode = ""
            } else {
                mErrorCode = list[position].code.toString()
            }
            refreshLayout.autoRefresh()
        }
        //设置是否可以获取焦点
        popupWindow.isFocusable = false
        //设置弹出框是否可触摸
        popupWindow.isTouchable = true
        //设置点击弹出框以外的区域事件可以让弹出框消失  注意 设置此项
        popupWindow.isOutsideTouchable = true
        popupWindow.setContentView(dropDown)
        // 弹出框背景
        //但是popWindow点击其他控件及其它的地方不会消失，这里设置背景之后就会消失
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        Utils.showAsDropDown(popupWindow, textView, 0, 20)
        // The popup is sized to match the parent, so tapping the inflated root outside the list
        // rows dismisses it.
        dropDown.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
    }

    private fun showTime(timeView: TextView, which: Int) {
        //时间选择器
        val pvTime = TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {

                // which selects the bound to record: 0 for the start, anything else for the end.
                val kept = if (which == 0) dataStart else dataEnd
                if (which == 0) {
                    dataStart = date.time
                } else {
                    dataEnd = date.time
                }
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val format = simpleDateFormat.format(date)
                // Order is checked only once both bounds are set. When compareDate returns 1, a
                // toast is shown, the bound gets its old value back and the TextView keeps its
                // previous text.
                if (dataStart != 0L && dataEnd != 0L && Utils.compareDate(dataStart, dataEnd) == 1) {
                    ToastUtils.showToast("起始时间不可以晚于结束时间！")
                    if (which == 0) dataStart = kept else dataEnd = kept
                } else {
                    timeView.text = format
                }

            }
        })
                .setContentSize(14)
                .setTitleSize(16)
                //年月日时分秒 的显示与否，不设置则默认全部显示
                .setType(booleanArrayOf(true, true, true, true, true, false)).build()

        // The picker always opens at the current time, not at the value chosen earlier.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }

}

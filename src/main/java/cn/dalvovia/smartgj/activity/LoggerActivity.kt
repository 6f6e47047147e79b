/*
 * Shows a paged list of events for one box, whose id arrives as the "boxId" intent extra, with an
 * optional time-range filter. Pull-to-refresh sets page to 0 and load-more raises it; both call
 * initData, which fetches 20 entries of that page through NetWorks.boxEvent and either replaces or
 * extends mList, the same list the LogAdapter draws. Two time pickers keep the chosen start and
 * end in epoch millis and write the minute-precision text into their views. The search button
 * builds mOccurTime from those texts and starts a refresh. Tapping an entry asks for the
 * phone-state permission, then opens the dialer with that entry's account phone number.
 */
package cn.dalvovia.smartgj.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.LogAdapter
import cn.dalvovia.smartgj.bean.BoxEventBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.PermissionListener
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils

import com.bigkoo.pickerview.TimePickerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_logger.*

import retrofit2.Response

class LoggerActivity : BaseActivity(), OnRefreshLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        // The next page index; because it is not 0, initData appends the results instead of
        // replacing the list.
        page++
        initData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        // Page 0 makes initData clear mList before adding, so the list restarts from the first
        // page.
        page = 0
        initData()
    }

    /**
     * Zero-based page index sent to the server, changed by onRefresh, onLoadMore and the failure
     * branch of initData.
     */
    private var page: Int = 0
    private var mBoxId = ""
    private var mType: Int = 0
    /**
     * Epoch millis of the chosen start; 0 means nothing has been picked yet, which skips the order
     * check in showTime.
     */
    private var dataStart: Long = 0
    private var dataEnd: Long = 0
    /**
     * Time filter passed to boxEvent; it stays empty, meaning no filter, until a search is made.
     */
    private var mOccurTime: String = ""
    private var mBoxSerial: String = ""
    private var mAdapter: LogAdapter? = null
    /**
     * This same instance is handed to LogAdapter, so changing it and calling notifyDataSetChanged
     * is how the list view updates; reassigning it would detach the adapter.
     */
    var mList = arrayListOf<BoxEventBean.ContentBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logger)
        val toolbar = findViewById<Toolbar>(R.id.toolbar);
        setTool(toolbar, 1)
        setStatusBar(true, true, R.color.white)
        findViewById<TextView>(R.id.toolbar_title).text = "事件日志"
        // The extra must be present, because a missing value cannot be assigned to this non-null
        // String.
        mBoxId = intent.getStringExtra("boxId")
        tv_start_time.setOnClickListener { showTime(tv_start_time, 0) }
        tv_end_time.setOnClickListener { showTime(tv_end_time, 1) }
        tv_search.setOnClickListener {
            if (TextUtils.isEmpty(tv_start_time.text.toString())) {
                ToastUtils.showToast("请选择开始时间")
            } else if (TextUtils.isEmpty(tv_end_time.text.toString())) {
                ToastUtils.showToast("请选择结束时间")
            } else {
                // The picker text only goes down to minutes, so ":00" adds the seconds on both
                // ends, giving "<start>:00~<end>:00".
                mOccurTime = tv_start_time.text.toString() + ":00~" + tv_end_time.text.toString()+":00"
                // This runs onRefresh, which resets page to 0 and reloads with the new filter.
                refreshLayout.autoRefresh()
            }
        }
        mAdapter = LogAdapter(mList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        refreshLayout.setOnRefreshLoadMoreListener(this)
        refreshLayout.autoRefresh()
        mAdapter!!.setOnItemClick(object : InterfaceBean.OnItemClickType {
            override fun click(position: Int, type: Int) {
                // The dial happens only once the permission is granted; a denial does nothing.
                requestRuntimePermission(arrayOf("android.permission.READ_PHONE_STATE"), object : PermissionListener {
                    override fun onGranted() {
                        callPhone(mList.get(position).account.tel)
                    }

                    override fun onDenied(deniedPermission: List<String>) {
                    }
                })
            }
        })
    }

    fun callPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)

    }

    private fun initData() {
        // The arguments are the page, a page size of 20, the box id, three empty filters and the
        // time range.
        NetWorks.boxEvent(page.toString(), "20", mBoxId, "", "", "", mOccurTime, object : MySubscriber<Response<BoxEventBean>>(this, false) {
            override fun onNext(t: Response<BoxEventBean>?) {
                if (t!!.code() == 200) {
                    // The matching finish call stops the spinner that the refresh or load-more
                    // started.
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

    private fun showTime(timeView: TextView, which: Int) {
        //时间选择器
        val pvTime = TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {
                // The previous value is kept so that a rejected pick can be undone.
                val kept = if (which == 0) dataStart else dataEnd
                if (which == 0) {
                    dataStart = date.time
                } else {
                    dataEnd = date.time
                }
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val time = format.format(date)
                // Order is checked only once both ends have been chosen. When compareDate returns
                // 1 (start later than end), the new value is rolled back and the view keeps its
                // old text.
                if (dataStart != 0L && dataEnd != 0L) {
                    if (Utils.compareDate(dataStart, dataEnd) == 1) {
                        ToastUtils.showToast("起始时间不可以晚于结束时间！")
                        if (which == 0) dataStart = kept else dataEnd = kept
                    } else {
                        timeView.text = time
                    }
                } else {
                    timeView.text = time
                }
            }
        })
                .setContentSize(14)
                .setTitleSize(16)
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .build()
        // The picker opens at the current time, and its six type flags show year through minute
        // without seconds.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }
}

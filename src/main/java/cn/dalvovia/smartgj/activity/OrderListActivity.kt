/*
 * Shows a paged list of work orders that can be filtered two ways: the tabs set an order type and
 * a drop-down sets the list scope. Each filter change calls refreshLayout.autoRefresh, whose
 * onRefresh resets the page to 0 and calls initData(0); onLoadMore advances the page and calls
 * initData(1). initData fetches a page through NetWorks.start and either replaces or appends to
 * mList, which the adapter shares, then notifies the adapter. Results from the order-start and
 * detail screens trigger reloads, and the adapter's right-click action closes an order on the
 * server and then refreshes the list.
 */
package cn.dalvovia.smartgj.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.OrderListAdapter
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.WorkOrderBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils

import com.google.gson.Gson
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_order_list.*

import okhttp3.ResponseBody

import retrofit2.Response

class OrderListActivity : BaseActivity() {

    /**
     * Created in initView over mList, so any change to mList is shown only after
     * notifyDataSetChanged.
     */
    var mOrderListAdapter: OrderListAdapter? = null
    /**
     * The same list instance is held by the adapter, so it is cleared and refilled in place rather
     * than reassigned.
     */
    var mList: MutableList<WorkOrderBean.ContentBean>? = ArrayList()
    /**
     * The LinkedHashMap keeps insertion order, so the drop-down shows its labels in the order
     * initView adds them. Each label maps to the scope value sent as mUrlend.
     */
    private var mListOrder: MutableMap<String, String>? = LinkedHashMap()
    private var role = ""
    /**
     * Request scope sent to NetWorks.start; it starts as "total" and is replaced by whichever map
     * value the drop-down picks.
     */
    private var mUrlend = "total"
    /**
     * An empty string means all types; the tabs set it to "REPAIR" or "POLLING".
     */
    private var mOrderType = ""
    /**
     * Zero-based page index: onRefresh sets it to 0 and each successful onLoadMore check adds 1.
     */
    private var mCurrentPage: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        setStatusBar(true, false, R.color.white)
        initView()
    }

    private fun initView() {
        // Roles are matched by substring below, so one stored value can satisfy several role
        // checks.
        role = SharedpreferencesUtil.getValueFromShared("role", this)
        mListOrder!!["全部工单"] = "total"
        // The "started" entry is added only for roles that do not contain "maintainEngineer". In
        // that case the drop-down has three entries instead of four.
        if (!role.contains("maintainEngineer")) {
            mListOrder!!["我发起的"] = "started"
        }
        mListOrder!!["我待办的"] = "todo"
        mListOrder!!["我办过的"] = "done"

        iv_back.setOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        mOrderListAdapter = OrderListAdapter(role, mList, mUrlend)
        recyclerView.adapter = mOrderListAdapter
        // Only these three roles see the add button that opens OrderStartActivity.
        if (role.contains("superManager") || role.contains("boxManager") || role.contains("maintainManager")) {
            iv_add.visibility = View.VISIBLE
        } else
            iv_add.visibility = View.GONE

        iv_add.setOnClickListener { startActivityForResult(Intent(this, OrderStartActivity::class.java), 0) }
        iv_search.setOnClickListener {
            val intent = Intent(this, OrderSearchActivity::class.java)
            startActivity(intent)
        }
        initTab()
        mOrderListAdapter!!.setOnItemClickListener(onItemClick())
        mOrderListAdapter!!.setOnRightClickListener(onRightClick())
        refreshLayout.autoRefresh()
        refreshLayout.setOnRefreshLoadMoreListener(onRefreshLoadMoreListener())
    }

    private fun onRightClick(): OrderListAdapter.OnRightClick {
        return object : OrderListAdapter.OnRightClick {
            override fun onClick(id: Int) {
                finishOrder(id)
            }
        }
    }

    private fun onItemClick(): OrderListAdapter.OnItemClick {
        return object : OrderListAdapter.OnItemClick {
            override fun onClick(position: Int) {

                val intent = Intent(this@OrderListActivity, TaskDetailActivity::class.java)

                // The whole row is passed as JSON under "content". Request code 1 is handled in
                // onActivityResult.
                intent.putExtra("content", Gson().toJson(mList!![position]))
                Logger.e("content", mList!![position].toString())
                startActivityForResult(intent, 1)
            }
        }
    }

    private fun onRefreshLoadMoreListener(): OnRefreshLoadMoreListener {
        return object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout?) {
                mCurrentPage = 0
                initData(0);
            }

            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Loading more assumes pages of 20. For example, with 40 rows it requests page 2,
                // but with 35 rows the last page was short, so it just ends the load-more. An
                // empty list (0 % 20 == 0) still asks for page 1.
                if (mList!!.size % 20 == 0) {
                    mCurrentPage = mCurrentPage + 1
                    initData(1)
                } else {
                    refreshLayout!!.finishLoadMore()
                }
            }
        }
    }

    /**
     * Closes the work order with this id on the server; it does not close the screen.
     * After an HTTP 200 it reloads from page 0 by way of autoRefresh.
     */
    private fun finishOrder(id: Int) {
        NetWorks.finish(id.toString(), object : MySubscriber<Response<ResponseBody>>(this, true) {
            override fun onNext(t: Response<ResponseBody>?) {
                if (t!!.code() == 200) refreshLayout.autoRefresh()
            }
        })
    }

    private fun initTab() {
        tab.addTab(tab.newTab().setText("全部"), true)
        tab.addTab(tab.newTab().setText("维修"), false)
        tab.addTab(tab.newTab().setText("巡检"), false)
        tv_type.setOnClickListener { dropDownBox(tv_type, mListOrder!!) }
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Every selection resets the list through autoRefresh. onTabReselected is empty, so
            // tapping the current tab does not reload.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab!!.position) {
                    0 -> {
                        mOrderType = ""
                        refreshLayout.autoRefresh()
                    }
                    1 -> {
                        mOrderType = "REPAIR"
                        refreshLayout.autoRefresh()
                    }
                    2 -> {
                        mOrderType = "POLLING"
                        refreshLayout.autoRefresh()
                    }
                }
            }

        })
    }

    /**
     * @param flag 0 刷新 1 加载
     */
    private fun initData(flag: Int) {
        // The request combines the current scope, page and type. With flag 0 the results replace
        // mList; with flag 1 they are appended.
        NetWorks.start(mUrlend, mCurrentPage.toString(), mOrderType, object : MySubscriber<Response<WorkOrderBean>>(this, false) {
            override fun onNext(response: Response<WorkOrderBean>?) {
                if (response!!.code() == 200) {
                    val body = response.body()

                    if (flag == 0) {
                        mList!!.clear()
                        // content is read only when totalElements is non-zero, so an empty result
                        // just leaves the list cleared.
                        if (body!!.totalElements != 0) mList!!.addAll(body.content!!)
                        refreshLayout.finishRefresh()
                    } else {
                        if (body!!.totalElements != 0) mList!!.addAll(body.content!!)
                        refreshLayout.finishLoadMore()
                    }
                    Logger.e("mlist", mList!!.size.toString())
                    mOrderListAdapter!!.notifyDataSetChanged()
                } else {

                    // On a non-200 response, the error body is parsed as BaseBean for its message.
                    // The spinner is then stopped and the activity is closed.
                    val errorJson = response.errorBody().string()
                    val baseBean = Gson().fromJson<BaseBean>(errorJson, BaseBean::class.java)
                    ToastUtils.showToast(baseBean.errorMessage)
                    if (refreshLayout != null)
                        if (flag==0) refreshLayout.finishRefresh() else refreshLayout.finishLoadMore()
                    finish()
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                ToastUtils.showToast(e!!.message)
                // The refresh or load spinner is stopped to match flag, so the layout can accept
                // the next pull.
                if (refreshLayout != null){
                    if (flag==0) refreshLayout.finishRefresh() else refreshLayout.finishLoadmore()
                }

            }
        })
    }

    /**
     * Lists the map's keys in a popup under textView. Picking a key sets mUrlend to that key's
     * value and refreshes, so the new scope loads from page 0.
     */
    private fun dropDownBox(textView: TextView, map: Map<String, String>) {
        val dropDown = layoutInflater.inflate(R.layout.layout_drop_down, null)
        val listView = dropDown.findViewById<ListView>(R.id.hierachy_listview)
        val popupWindow = PopupWindow(dropDown, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        val labels = ArrayList<String>()
        for (mutableEntry in map) {
            labels.add(mutableEntry.key)
        }

        val hierachyLvAdp = ArrayAdapter<String>(this@OrderListActivity, R.layout.simple_spinner_item, labels)
        listView.adapter = hierachyLvAdp
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                textView.setText(labels[position])
                popupWindow.dismiss()
                mUrlend = map[labels[position]].toString()
                mOrderListAdapter!!.mFlag = mUrlend
                refreshLayout.autoRefresh()
            }

        }
        popupWindow.isFocusable = false
        popupWindow.isTouchable = true
        // The popup is as wide as the text view and half that width tall.
        popupWindow.width = textView.width
        popupWindow.height = textView.width / 2
        popupWindow.isOutsideTouchable = true
        popupWindow.contentView = dropDown
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.showAsDropDown(textView)

        // A tap on the popup's own root view, outside any row, also closes it.
        dropDown.setOnClickListener {
            if (popupWindow.isShowing) popupWindow.dismiss()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 0 (starting an order) reloads whatever the result is. Request 1 (the detail
        // screen) reloads only when it returns RESULT_CANCELED.
        when (requestCode) {
            0 -> { mCurrentPage = 0; initData(0) }
            1 -> if (resultCode == Activity.RESULT_CANCELED) { mCurrentPage = 0; initData(0) }
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of work orders filtered by a scope key (mUrlend) and an
 * order type (mOrderType). Both are sent to NetWorks.start together with the current page.
 * initView builds the scope map from the stored role, wires the adapter and tabs, then triggers
 * autoRefresh. Its onRefresh resets to page 0 and calls initData(0); load-more bumps the page and
 * calls initData(1), which appends. mList is shared with the adapter, so it is changed in place
 * and followed by notifyDataSetChanged.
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

import kotlinx.android.synthetic.main.activity_order_manage.*

import okhttp3.ResponseBody

import retrofit2.Response

class OrderManageActivity : BaseActivity() {
    lateinit var mOrderListAdapter: OrderListAdapter
    /**
     * Backing list handed to the adapter by reference; it is cleared and refilled in place rather
     * than replaced, so the adapter keeps seeing the same instance.
     */
    var mList = mutableListOf<WorkOrderBean.ContentBean>()
    /**
     * Maps each display label to a scope key; mutableMapOf keeps insertion order, so labels stay
     * in the order initView puts them.
     */
    private val mListOrder = mutableMapOf<String, String>()
    /**
     * Zero-based page index sent to the server; reset to 0 on each refresh and incremented only
     * just before a load-more request.
     */
    private var mCurrentPage:Int = 0

    /**
     * Scope key sent with every list request; changed only by a pick in the drop-down.
     */
    private var mUrlend: String = "total"

    /**
     * Empty means no type filter; the second and third tabs set REPAIR or POLLING.
     */
    private var mOrderType: String = ""

    private var  role: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_manage)
        setStatusBar(true, false, R.color.white)
        initView()
    }

    private fun initView() {
        // The stored role decides whether the started scope is offered.
        role = SharedpreferencesUtil.getValueFromShared("role", this)
        mListOrder["全部工单"] = "total"
        // Any role containing maintainEngineer gets three scopes instead of four.
        if (!role.contains("maintainEngineer")) {
            mListOrder["我发起的"] = "started"
        }
        mListOrder["我待办的"] = "todo"
        mListOrder["我办过的"] = "done"

        iv_back.setOnClickListener {
            finish()
        }
        tv_type.setOnClickListener { dropDownBox(tv_type, mListOrder) }
        //recyclerview
        recyclerView.layoutManager = LinearLayoutManager(this)
        mOrderListAdapter = OrderListAdapter(role, mList, mUrlend)
        recyclerView.adapter = mOrderListAdapter
        // Tabs are added before the listener is attached, so selecting the first tab here fires no
        // onTabSelected and no request.
        initTab()
        mOrderListAdapter.setOnItemClickListener (object :OrderListAdapter.OnItemClick{
            override fun onClick(position: Int) {
                val intent = Intent(this@OrderManageActivity, TaskDetailActivity::class.java)
                        .putExtra("content", Gson().toJson(mList.get(position)))
                Logger.e("content",mList.get(position).toString())
                // Request code 1 is matched in onActivityResult to reload the list.
                startActivityForResult(intent, 1)
            }
        })
        mOrderListAdapter.setOnRightClickListener(object :OrderListAdapter.OnRightClick{
            override fun onClick(id: Int) {
                finishOrder(id)
            }
        })
        // The first load comes from this refresh going through the onRefresh callback set just
        // below, which asks for page 0.
        refreshLayout.autoRefresh()
        refreshLayout.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Pages hold 20 items, so a size that is not a multiple of 20 means the last page
                // was short. For example, 40 items requests the next page and 35 stops. An empty
                // list also counts as a multiple, so it still asks for the next page.
                if(mList.size%20==0){
                    mCurrentPage++
                    initData(1)
                }else{
                    refreshLayout!!.finishLoadMore()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                mCurrentPage = 0
                initData(0)
            }
        })
    }
    /**
     * Completes the order with the given id; only an HTTP 200 reloads the list through
     * autoRefresh, and other codes leave the list as it is.
     */
    private fun finishOrder(id: Int) {
        NetWorks.finish(id.toString(), object :MySubscriber<Response<ResponseBody>>(this,true){
            override fun onNext(t: Response<ResponseBody>?) {
                if(t!!.code()==200){
                   refreshLayout.autoRefresh()
                }
            }
        })

    }

    private fun initTab() {
        tab.addTab(tab.newTab().setText("全部"),true)
        tab.addTab(tab.newTab().setText("维修"),false)
        tab.addTab(tab.newTab().setText("巡检"),false)
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(selectedTab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(selectedTab: TabLayout.Tab?) {
            }

            // Each branch only sets the type filter and calls autoRefresh, so the new filter
            // reaches the server through onRefresh with page 0.
            override fun onTabSelected(selectedTab: TabLayout.Tab?) {
                when(selectedTab!!.position){
                    0->{
                        mOrderType = ""
                        refreshLayout.autoRefresh()
                    }
                    1->{
                        mOrderType = "REPAIR"
                        refreshLayout.autoRefresh()
                    }
                    2->{
                        mOrderType = "POLLING"
                        refreshLayout.autoRefresh()
                    }
                }
            }

        })
    }

    //初始化工单列表
    private fun initData(flag:Int) {
        // Flag 0 replaces mList with the fetched page and ends the refresh animation; any other
        // flag appends and ends the load-more animation.
        NetWorks.start(mUrlend, mCurrentPage.toString(), mOrderType, object : MySubscriber<Response<WorkOrderBean>>(this, false) {
            override fun onNext(response: Response<WorkOrderBean>?) {
                if (response!!.code() == 200) {
                   val workOrderBean = response.body()
                    if(flag==0){
                        mList.clear()
                        // A totalElements of 0 skips reading content, so an empty result leaves
                        // the list cleared.
                        if(workOrderBean!!.totalElements!=0){
                            mList.addAll(workOrderBean.content!!)
                        }
                        refreshLayout.finishRefresh()
                    }else{
                        if(workOrderBean!!.totalElements!=0){
                            mList.addAll(workOrderBean.content!!)
                        }
                        refreshLayout.finishLoadMore()
                    }
                    Logger.e("mlist",mList.size.toString())
                    mOrderListAdapter.notifyDataSetChanged()
                } else {
                    // The error body of a non-200 reply is parsed as BaseBean to show its
                    // errorMessage. The spinner for this flag is then stopped and the activity
                    // closes.
                    val errorJson = response.errorBody().string()
                    val baseBean = Gson().fromJson(errorJson, BaseBean::class.java)
                    ToastUtils.showToast(baseBean.errorMessage)
                    refreshLayout?.let {
                        if(flag == 0)
                            refreshLayout.finishRefresh()
                        else
                            refreshLayout.finishLoadMore()
                    }
                    finish()
                }

            }

            // A request failure shows the exception message and stops the spinner, but keeps the
            // activity open and the list unchanged.
            override fun onError(e: Throwable?) {
                super.onError(e)
                ToastUtils.showToast(e!!.message)
                refreshLayout?.let {
                    if(flag == 0)
                        refreshLayout.finishRefresh()
                    else
                        refreshLayout.finishLoadmore()
                }
            }
        })
    }

    //下拉框以及数据初始化
    private fun dropDownBox(textView: TextView, map: Map<String, String>) {
        // Pops up a list of map's keys under textView. Picking one shows its label,
        // stores its mapped value as mUrlend and reloads from page 0.
        val dropDown = this.layoutInflater.inflate(R.layout.layout_drop_down, null)
        val hierachyLv = dropDown.findViewById<ListView>(R.id.hierachy_listview)
        val popupWindow = PopupWindow(dropDown, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)

        val labels = ArrayList<String>()
        for (entry in map.entries) {
            labels.add(entry.key)
        }

        val hierachyLvAdp = ArrayAdapter<String>(this, R.layout.simple_spinner_item, labels)
        hierachyLv.adapter = hierachyLvAdp
        hierachyLv.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                textView.text = labels[position]
                popupWindow.dismiss()
                mUrlend = map[labels[position]].toString()
                mOrderListAdapter.mFlag = mUrlend
                refreshLayout.autoRefresh()
            }
        }

        popupWindow.isFocusable = false
        popupWindow.isTouchable = true // 设置contentView可点击
        // The popup is as wide as the anchor and half that tall; an anchor 300 px wide gives a 300
        // by 150 popup.
        popupWindow.width = textView.width
        popupWindow.height = textView.width / 2
        popupWindow.isOutsideTouchable = true// 设置非PopupWindow区域可触摸
        popupWindow.contentView = dropDown
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.showAsDropDown(textView)

        // Tapping the content area outside the list rows also closes the popup.
        dropDown.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode){
            1 ->{
                // RESULT_CANCELED is also what returns when the detail screen sets no result.
                // Either way the list reloads from page 0.
                if(resultCode == Activity.RESULT_CANCELED){
                    mCurrentPage = 0
                    initData(0)
                }
            }
            // Request code 0 reloads the same way whatever the result code.
            0 ->{
                mCurrentPage = 0
                initData(0)
            }


        }

    }
}

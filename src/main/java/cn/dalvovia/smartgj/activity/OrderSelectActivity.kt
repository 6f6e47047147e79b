/*
 * Shows the work orders a user can pick before starting a task, drawn from one of three sources
 * chosen by the "flag" extra. The sources are orders saved with a matching lock in the stored
 * "macList" JSON, pages fetched from NetWorks.orderTodo for a box serial, or the list saved under
 * the login id. initView loads the chosen source and wires pull-to-refresh and load-more to
 * initData, which fills or appends to the shared mList and redraws the adapter. Tapping an item's
 * right action checks the order's end time and, if it has not passed, sends the order as JSON with
 * its open type and the flag to TaskStartActivity.
 */
package cn.dalvovia.smartgj.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.OrderSelectAdapter
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.LocalBean
import cn.dalvovia.smartgj.bean.WorkOrderBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_order_select.*

import retrofit2.Response

class OrderSelectActivity : BaseActivity() {
    private var localList: String? = null
    var mOrderSelectAdapter: OrderSelectAdapter? = null
    /**
     * Zero-based page index sent to orderTodo; it is reset to 0 on refresh and raised by one on
     * each load-more.
     */
    private var mCurrentPage: Int = 0
    private var boxSerialNo: String = ""
    private var boxLockSerialNo: String = ""
    private var serialNo: String = ""
    private var lockSerialNo: String = ""
    /**
     * Backing list handed to OrderSelectAdapter; every source changes it in place, so the adapter
     * shows the changes after notifyDataSetChanged.
     */
    var mList: ArrayList<WorkOrderBean.ContentBean> = arrayListOf()
    /**
     * Source selector from the launching Intent ("0", "1" or "2"), also forwarded to
     * TaskStartActivity.
     */
    private var flag = ""
    /**
     * Open type stamped on the chosen order: "蓝牙" for the lock source and "NB-IoT" for the other
     * two.
     */
    private var mOpenType = ""
    private var loginId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_select)
        initView()
    }

    private fun initView() {
        setTool(toolbar, 1)
        toolbar_title.text = "选择工单"
        setStatusBar(true, true, R.color.white)
        loginId = SharedpreferencesUtil.getValueFromSharedMy("loginId", this, "")
        flag = intent.getStringExtra("flag")
        recyclerView.layoutManager = LinearLayoutManager(this)
        mOrderSelectAdapter = OrderSelectAdapter(mList)
        recyclerView.adapter = mOrderSelectAdapter


        // Only "1" leaves refresh and load-more enabled and starts a first load; "0" and "2" show
        // stored data only, and any other value loads nothing here.
        when (flag) {
            "0" -> {
                refreshLayout.setEnableRefresh(false)
                refreshLayout.setEnableLoadMore(false)
                lockSerialNo = intent.getStringExtra("lock")
                val macList = SharedpreferencesUtil.getValueFromSharedMy("macList", this, "[]")
                val type = object : TypeToken<ArrayList<LocalBean>>() {
                }.type
                // Parses the saved JSON; the "[]" default gives an empty list when nothing was
                // stored, so no orders are shown.
                val list: ArrayList<LocalBean> = Gson().fromJson<ArrayList<LocalBean>>(macList, type)
                list.forEach {
                    // Collects orders from every saved entry whose serialNo equals the lock extra;
                    // orders from several matching entries are all kept.
                    if (it.serialNo == lockSerialNo) {
                        val workOrderBeanList = it.workOrderBeanList
                        workOrderBeanList.forEach {
                            mList.add(it)
                        }

                    }
                }
                mOpenType = "蓝牙"
                Logger.e("mList", list.toString() + "")
            }
            "1" -> {
                refreshLayout.setEnableRefresh(false)
                refreshLayout.setEnableLoadMore(false)
                serialNo = intent.getStringExtra("box")
                refreshLayout.setEnableRefresh(true)
                refreshLayout.setEnableLoadMore(true)
                mOpenType = "NB-IoT"
                // autoRefresh fires onRefresh, which resets the page to 0 and calls initData(0)
                // for the first page.
                refreshLayout.autoRefresh()

            }
            "2" -> {
                refreshLayout.setEnableRefresh(false)
                refreshLayout.setEnableLoadMore(false)
                // Orders are cached under the user's login id as the key; the "[]" default yields
                // an empty list.
                localList = SharedpreferencesUtil.getValueFromSharedMy(loginId, this, "[]")
                Logger.e("sfy", "localList=" + localList)
                val type = object : TypeToken<ArrayList<WorkOrderBean.ContentBean>>() {
                }.type
                val list: ArrayList<WorkOrderBean.ContentBean> = Gson().fromJson<ArrayList<WorkOrderBean.ContentBean>>(localList, type)
                mList.addAll(list)
                mOpenType = "NB-IoT"
                mOrderSelectAdapter!!.notifyDataSetChanged()



            }
        }

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout?) {
                // Pages hold 20 items, so another page is requested only when the list ends on a
                // full page. With 40 items page 2 is fetched; with 35 the end is assumed and the
                // spinner just stops. An empty list (0) also passes and asks for the next page.
                if (mList.size % 20 == 0) {
                    mCurrentPage = mCurrentPage + 1
                    initData(1)
                } else {
                    refreshLayout!!.finishLoadMore()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout?) {
                mCurrentPage = 0
                initData(0)
            }
        })


        mOrderSelectAdapter!!.setOnRightClickListener(object : OrderSelectAdapter.OnRightClick {
            override fun onClick(position: Int) {
                // endTime is parsed with the pattern "yyyy-MM-dd HH:mm:ss" into a Long compared
                // with getCurTimeLong; an end time earlier than now blocks the order with a toast.
                val endTime: Long = Utils.getStringToDate(mList.get(position).endTime, "yyyy-MM-dd HH:mm:ss")
                val curTimeLong: Long = Utils.getCurTimeLong()

                if (endTime < curTimeLong) {

                    ToastUtils.showToast("此工单已过期")
                } else {
                    val intent = Intent(this@OrderSelectActivity, TaskStartActivity::class.java)
                    val contentBean: WorkOrderBean.ContentBean = mList.get(position)
                    // Sets the open type on the shared bean itself before serializing, so the item
                    // in mList keeps it too.
                    contentBean.openType = mOpenType
                    intent.putExtra("contentBean", Gson().toJson(contentBean))
                    intent.putExtra("flag", flag)
                    Logger.e("contentBean", mList.get(position).toString());
                    startActivity(intent)
                }
            }


        })
    }




    /**
     * The flag parameter here is the load mode, not the source field: 0 replaces mList with the
     * fetched page and ends the refresh, and any other value appends and ends load-more. It
     * requests page mCurrentPage of size 20 for serialNo and lockSerialNo; the network source sets
     * only serialNo, so lockSerialNo stays empty.
     */
    private fun initData(flag: Int) {

        NetWorks.orderTodo(mCurrentPage.toString(), "20", serialNo,lockSerialNo, object : MySubscriber<Response<WorkOrderBean>>(this, false) {

            override fun onNext(response: Response<WorkOrderBean>?) {
                if (response!!.code() == 200) {
                    val body = response.body()
                    if (flag == 0) {
                        mList.clear()
                        // A totalElements of zero skips the add, leaving the list cleared.
                        if (body!!.totalElements != 0) {
                            mList.addAll(body.content!!)
                        }
                        refreshLayout.finishRefresh()
                    } else {
                        if (body!!.totalElements != 0) {
                            mList.addAll(body.content!!)
                        }
                        refreshLayout.finishLoadMore()
                    }
                    Logger.e("mlist", mList.size.toString() + "")
                    mOrderSelectAdapter!!.notifyDataSetChanged()



                } else {
                    // On a non-200 status the error body is read as BaseBean to show its
                    // errorMessage, the spinner is stopped and the screen closes.
                    val errorJson = response.errorBody().string()
                    val baseBean = Gson().fromJson(errorJson, BaseBean::class.java)
                    ToastUtils.showToast(baseBean.errorMessage)
                    if (findViewById<SmartRefreshLayout>(R.id.refreshLayout) !== null) {
                        if (flag == 0) {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        }
                    }
                    finish()

                }
            }

            // Transport failures show the exception message and stop the spinner but keep the
            // screen open, unlike the non-200 branch.
            override fun onError(e: Throwable?) {
                super.onError(e)
                ToastUtils.showToast(e!!.message)
                if (findViewById<SmartRefreshLayout>(R.id.refreshLayout) !== null) {
                    if (flag == 0) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadmore()
                    }
                }
            }
        })
    }
}

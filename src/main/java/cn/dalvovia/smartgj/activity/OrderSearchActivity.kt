/*
 * Provides a search screen for work orders, showing results in a RecyclerView inside a refresh
 * layout. Pressing the keyboard's search action hides the keyboard and reloads the list through
 * NetWorks.start. The list is replaced on refresh or appended on load-more, then the adapter is
 * notified. Tapping a row opens TaskDetailActivity with that order serialized to JSON, and the
 * row's right-hand action calls NetWorks.finish and refreshes the list on success. mList is shared
 * by reference with the adapter, so it is changed in place and then announced with
 * notifyDataSetChanged.
 */
package cn.dalvovia.smartgj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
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

import kotlinx.android.synthetic.main.activity_search.*

import okhttp3.ResponseBody

import retrofit2.Response

class OrderSearchActivity : BaseActivity(), TextView.OnEditorActionListener {
    /**
     * Returns true for every action ID, so the editor action is always consumed, but only
     * IME_ACTION_SEARCH starts a search.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Prefixes the trimmed input, so typing " 123 " gives "contain$123".
            mSerialNo = "contain$" + et_search.text.toString().trim()
            notifyStartSearching()
        }

        return true
    }

    var mOrderListAdapter: OrderListAdapter? = null
    private var page = 0
    private val size = 10
    private var mSerialNo = ""
    /**
     * The same list instance is passed to OrderListAdapter, so it must be cleared or appended to
     * in place rather than reassigned.
     */
    val mList = ArrayList<WorkOrderBean.ContentBean>()
    private var role = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setStatusBar(true, true, R.color.white)
        // The stored role is handed to the adapter when it is constructed.
        role = SharedpreferencesUtil.getValueFromShared("role", this@OrderSearchActivity)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mOrderListAdapter = OrderListAdapter(role, mList, "")
        recyclerView.adapter = mOrderListAdapter
        et_search.setOnEditorActionListener(this@OrderSearchActivity)
        tv_cancel.setOnClickListener { finish() }
        mOrderListAdapter!!.setOnItemClickListener(object : OrderListAdapter.OnItemClick {
            override fun onClick(position: Int) {
                val intent = Intent(this@OrderSearchActivity, TaskDetailActivity::class.java)
                val gson = Gson()
                // The detail screen receives the selected order as JSON under the "content" extra.
                intent.putExtra("content", gson.toJson(mList[position]))
                Logger.e("content", mList[position].toString())
                startActivity(intent)
            }
        })
        // Right-click IDs go to finishOrder(id), which closes the order, not the screen.
        mOrderListAdapter!!.setOnRightClickListener(onRightClick())
        refreshLayout.setOnRefreshListener {
            page = 0
            initData(0)
        }
        // Pages hold 20 orders, so a short last page ends the load-more, as in OrderListActivity.
        refreshLayout.setOnLoadMoreListener {
            if (mList.size % 20 == 0) {
                page++
                initData(1)
            } else {
                it.finishLoadMore()
            }
        }
    }

    private fun onRightClick(): OrderListAdapter.OnRightClick {
        return object : OrderListAdapter.OnRightClick {
            override fun onClick(id: Int) {
                finishOrder(id)
            }
        }
    }

    /**
     * Only an HTTP 200 reply triggers autoRefresh; any other status code is ignored here.
     */
    private fun finishOrder(id: Int) {
        NetWorks.finish(id.toString(), object : MySubscriber<Response<ResponseBody>>(this@OrderSearchActivity, true) {
            override fun onNext(t: Response<ResponseBody>?) {
                if (t!!.code() == 200) {
                    refreshLayout.autoRefresh()
                }
            }
        })
    }

    /**
     * flag 0 clears mList before adding results (refresh), and any other value appends (load
     * more). Each branch ends the matching refresh-layout animation.
     */
    private fun initData(flag: Int) {
        NetWorks.start("total", page.toString(), "", mSerialNo, object : MySubscriber<Response<WorkOrderBean>>(this@OrderSearchActivity, false) {
            override fun onNext(response: Response<WorkOrderBean>?) {
                if (response!!.code() == 200) {
                    val body = response.body()
                    if (flag == 0) {
                        mList.clear()
                        // A totalElements of 0 skips addAll, so a refresh with no hits leaves the
                        // list empty.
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
                    Logger.e("mlist", mList.size.toString())
                    mOrderListAdapter!!.notifyDataSetChanged()
                } else {
                    // On a non-200 reply, the error body is parsed as BaseBean for its message,
                    // the spinner is stopped, and Activity.finish() closes the screen.
                    val errorJson = response.errorBody()!!.string()
                    val baseBean = Gson().fromJson(errorJson, BaseBean::class.java)
                    ToastUtils.showToast(baseBean.errorMessage)
                    if (refreshLayout != null) {
                        if (flag == 0) {
                            refreshLayout.finishRefresh()
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                    }
                    finish()
                }
            }

            // Network failures show the exception message but keep the screen open.
            override fun onError(e: Throwable?) {
                super.onError(e)
                ToastUtils.showToast(e!!.message)
                if (refreshLayout != null) {
                    if (flag == 0) {
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadmore()
                    }
                }
            }
        })
    }

    private fun notifyStartSearching() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)//关闭软键盘
        // Searching always starts as a refresh from page 0, replacing any previous results.
        page = 0
        initData(0)
    }
}

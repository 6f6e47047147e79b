/*
 * Shows a paged list of unlock records for one box, with pull-to-refresh and load-more. A sticky
 * EventBus event supplies the box id, and each request sends the current page and that id. Refresh
 * resets the page to 0 and replaces the list; load-more advances the page and appends to it. The
 * adapter shares mList, so changing the list and then notifying the adapter updates the view.
 */
package cn.dalvovia.smartgj.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.RecordAdapter
import cn.dalvovia.smartgj.bean.OpenRecordBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Response

class UnlockedRecordActivity : BaseActivity(), OnRefreshLoadMoreListener {

    var recordAdapter: RecordAdapter? = null
    /**
     * The adapter is built on this same instance, so it must be changed in place and never
     * reassigned.
     */
    var mList: MutableList<OpenRecordBean.ContentBean>? = ArrayList()

    private var page: Int = 0
    private var mBoxId = ""

    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        // The page is advanced before the request, so load-more after a refresh asks for page 1.
        page++
        initData(1)
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        page = 0
        initData(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlocked_record)

        // Registering delivers any sticky box id at once, so the request started by autoRefresh
        // already carries it.
        EventBus.getDefault().register(this)

        setStatusBar(true, true, R.color.white)
        setTool(findViewById<Toolbar>(R.id.toolbar), 1)
        findViewById<TextView>(R.id.toolbar_title).text = "开锁记录"


        findViewById<RecyclerView>(R.id.rv_record).layoutManager = LinearLayoutManager(this)
        recordAdapter = RecordAdapter(mList!!)
        findViewById<RecyclerView>(R.id.rv_record).adapter = recordAdapter

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    // flag 0 replaces the list (refresh), any other value appends a page (load more)
    private fun initData(flag: Int) {
        NetWorks.openRecord(page.toString(), mBoxId, "","", object : MySubscriber<Response<OpenRecordBean>>(this@UnlockedRecordActivity, true) {
            override fun onNext(t: Response<OpenRecordBean>?) {
                if (t!!.code() == 200) {
                    if (flag == 0) {
                        // Clearing only on refresh means load-more keeps earlier pages and adds
                        // page N after pages 0 to N-1.
                        mList!!.clear()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()

                    mList!!.addAll(t.body()!!.content!!)
                    recordAdapter!!.notifyDataSetChanged()
                } else if (flag == 0) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    // The refused page is asked for again by the next load-more.
                    page--
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                }
            }
        })
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(boxId: String) {
        // This only stores the id; the next refresh or load-more sends it.
        mBoxId = boxId
    }


    override fun onStop() {
        super.onStop()
        // Once unregistered, later box-id events no longer reach onEvent.
        EventBus.getDefault().unregister(this)
    }
}

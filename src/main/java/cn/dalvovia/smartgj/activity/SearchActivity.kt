/*
 * Searches boxes by serial number and lists the results, limited to the user's districts unless
 * the role is exempt. onCreate reads the user id and role from shared preferences, wires the list
 * to the shared mBoxList and starts the district lookup that fills mDistrictIds. Pressing search
 * on the keyboard sets mSerialNo and calls initData(0), which replaces the list with the server's
 * page. Because the district lookup runs asynchronously, a search made before it returns sends an
 * empty district filter.
 */
package cn.dalvovia.smartgj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.BoxAdapter
import cn.dalvovia.smartgj.bean.DistrictsBean
import cn.dalvovia.smartgj.bean.ExistBean
import cn.dalvovia.smartgj.bean.StatusBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import retrofit2.Response

class SearchActivity : BaseActivity(), TextView.OnEditorActionListener {

    /**
     * p1 is the editor action id; only the search action starts a query, but true is returned for
     * every action, so all of them are consumed here.
     */
    override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
        when (p1) {
            EditorInfo.IME_ACTION_SEARCH -> {
                // The trimmed input is prefixed with the fixed marker and later passed to boxList
                // as the serial filter.
                mSerialNo = "contain$" + findViewById<EditText>(R.id.et_search).text.toString().trim()
                notifyStartSearching()
            }
        }
        return true
    }

    private var mId: String = ""
    private var role: String = ""
    private var mDistrictIds: String = ""
    /**
     * The adapter holds this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val mBoxList = arrayListOf<StatusBean.ContentBean>()
    /**
     * Sent as the page index, with size items per request.
     */
    private var page: Int = 0
    private val size = 10
    private var boxAdapter: BoxAdapter? = null
    private var mSerialNo: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setStatusBar(true, true, R.color.white)

        mId = SharedpreferencesUtil.getValueFromShared("id", this)
        role = SharedpreferencesUtil.getValueFromSharedMy("role", this, "")

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        boxAdapter = BoxAdapter(mBoxList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = boxAdapter
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(this)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            finish()
        }

        boxAdapter!!.setOnItemClick(object : InterfaceBean.OnItemClick {
            override fun click(position: Int) {
                // Role matching is by substring, so any role string containing either name goes
                // through the server permission check.
                if (role.contains("maintainManager") || role.contains("maintainEngineer")) {
                    checkAndDo(position)
                } else {
                    val intent = Intent(this@SearchActivity, DetailActivity::class.java)
                    intent.putExtra("boxId", mBoxList[position].id.toString())
                    intent.putExtra("serial", mBoxList[position].serialNo)
                    intent.putExtra("flag", "1")
                    startActivity(intent)
                }
            }
        })

        initDistrict()
    }

    private fun checkAndDo(position: Int) {
        // The box id and user id are checked with an empty third argument; detail opens only for
        // HTTP 200 with a true result, any other code does nothing.
        NetWorks.check(mBoxList[position].id.toString(), mId, "", object : MySubscriber<Response<ExistBean>>(this@SearchActivity, true) {
            override fun onNext(t: Response<ExistBean>?) {
                if (t!!.code() == 200) {
                    if (t.body().isResult) {
                        val intent = Intent(this@SearchActivity, DetailActivity::class.java)
                        intent.putExtra("boxId", mBoxList[position].id.toString())
                        intent.putExtra("serial", mBoxList[position].serialNo)
                        intent.putExtra("flag", "1")
                        startActivity(intent)
                    } else {
                        ToastUtils.showToast("您没有权限")
                    }
                }
            }
        })
    }

    /**
     * 获取区域，拼接区域id
     */
    private fun initDistrict() {
        NetWorks.district(mId, object : MySubscriber<List<DistrictsBean>>(this@SearchActivity, true) {

            override fun onNext(t: List<DistrictsBean>?) {
                if (t != null) {
                    // Joins ids with commas and no trailing comma, e.g. ids 3, 7, 9 give "3,7,9";
                    // an empty list gives "", and a null list leaves the previous value.
                    var ids = StringBuilder()
                    for (i in 0 until t.size) {
                        if (i < t.size - 1) {
                            ids.append(t[i].id.toString()).append(",")
                        } else {
                            ids.append(t[i].id.toString())
                        }
                    }
                    mDistrictIds = ids.toString()
                    Logger.e("mDistrictIds", mDistrictIds)
                }
            }


        })

    }

    private fun initData(flag: Int) {
        var mDis = ""
        // Roles containing admin or produceEngineer send no district filter, so the search is not
        // limited to their districts.
        if (!role.contains("admin") && !role.contains("produceEngineer")) {
            mDis = mDistrictIds
        }

        NetWorks.boxList(page.toString(), size.toString(),
                "", "",
                "", mSerialNo, "", mDis, ""
                , object : MySubscriber<Response<StatusBean>>(this, false) {
            override fun onNext(listResponse: Response<StatusBean>) {

                if (listResponse.code() == 200) {

                    // Flag 0 is a fresh search, so old results are cleared and the refresh
                    // indicator stopped; any other flag keeps them and ends the load-more
                    // indicator.
                    if (flag == 0) {
                        mBoxList.clear()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }

                    // A null content still reaches the notify call, so a fresh search with no
                    // content shows an empty list.
                    if (listResponse.body().content != null) {
                        mBoxList.addAll(listResponse.body().content)
                    }

                    boxAdapter!!.notifyDataSetChanged()
                    Logger.e("body", "${mBoxList.size}---")
                }

            }
        })

    }

    /**
     * The keyboard is toggled away before the first page is requested.
     */
    private fun notifyStartSearching() {
        //开始搜索,软键盘隐藏
        //隐藏软键盘
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        initData(0)
    }

}

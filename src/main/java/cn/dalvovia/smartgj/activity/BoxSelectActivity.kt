/*
 * Shows a paged, checkable list of boxes for the district passed in the districtId extra and
 * returns the checked ones to the caller. initView reads the user id and role from shared
 * preferences and binds PermissionAdapter to mBoxList. It also wires row toggles, the select-all
 * row, the confirm button and search. initData fetches one page from NetWorks.boxList into
 * mBoxList. page is the shared cursor: load-more increments it, a search resets it to 0, and a
 * response for page 0 clears the list before appending. Confirming returns a map of id to serialNo
 * with result code 12.
 */
package cn.dalvovia.smartgj.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.PermissionAdapter
import cn.dalvovia.smartgj.bean.StatusBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import kotlinx.android.synthetic.main.activity_box_select.*
import java.io.Serializable
import retrofit2.Response

class BoxSelectActivity : BaseActivity(), TextView.OnEditorActionListener{

    /**
     * User id from shared preferences. Users whose role matches neither superManager nor
     * boxManager send it as the boxManager argument.
     */
    private var mId:String = ""
    private val size: Int = 20//每页多少条
    /**
     * Starts at 0. A page-0 response replaces the list, and later pages append to it.
     */
    private var page:Int = 0//当前页
    private var role: String =""
    private var mType: Int = 1
    private var mDistrictIds: String = ""
    /**
     * Stays as set until the next search, so load-more pages keep the last search filter.
     */
    private var mSerialNo = ""
    /**
     * The same list instance the adapter holds, so it is changed in place and then announced with
     * notifyDataSetChanged, never reassigned.
     */
    private var mBoxList:ArrayList<StatusBean.ContentBean>?= ArrayList()
    /**
     * True only when every loaded row is checked. It drives cb_box.
     */
    private var mIsChecked: Boolean = false
    /**
     * Rebuilt on each confirm from the checked rows, in list order.
     */
    private var mListBox: MutableMap<String, String> = LinkedHashMap()
    private var permissionAdapter: PermissionAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_box_select)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        findViewById<TextView>(R.id.toolbar_title).text = "光交箱选择"
        setStatusBar(true, true, R.color.white)
        initView()
    }

    private fun initView() {
        mId = SharedpreferencesUtil.getValueFromShared("id", this)
        role = SharedpreferencesUtil.getValueFromSharedMy("role", this, "")
        // The caller must supply districtId; every list request sends it.
        mDistrictIds = intent.getStringExtra("districtId")

        //禁止下拉刷新
        refreshLayout.setEnableRefresh(false)
        recyclerView.layoutManager = LinearLayoutManager(this)
        permissionAdapter = PermissionAdapter(mBoxList!!)
        recyclerView.adapter = permissionAdapter
        recyclerView.addItemDecoration(
                DividerItemDecoration(
                        this,
                        DividerItemDecoration.VERTICAL
                )
        )
        refreshLayout.setOnLoadMoreListener {
            // Load-more moves to the next page and appends to the list. finishLoadMore is called
            // in the response handler.
            page++
            initData()
        }

        initData()
        ll_bottom.visibility = View.VISIBLE
        tv_choose.visibility = View.GONE
        mType = 1
        permissionAdapter!!.setType(mType)
        permissionAdapter!!.notifyDataSetChanged()
        permissionAdapter!!.setOnItemClick(object : InterfaceBean.OnItemClickType {
            override fun click(position: Int, type: Int) {
                // Toggles the tapped row, then rescans to update select-all. The scan stops false
                // at the first unchecked row: [checked, unchecked, checked] gives false, and all
                // checked gives true. An empty list leaves mIsChecked unchanged.
                val contentBean = mBoxList!![position]
                contentBean.checked = !contentBean.checked
                mBoxList!![position] = contentBean
                permissionAdapter!!.notifyDataSetChanged()
                for (i in 0 until mBoxList!!.size) {
                    if (!mBoxList!![i].checked) {
                        mIsChecked = false
                        break
                    } else {
                        mIsChecked = true
                    }
                }
                cb_box.isChecked = mIsChecked
                Logger.e("mBoxList",mBoxList!!.toString())
            }

        })
        // Direct taps on the checkbox are ignored. The whole ll_check_all row toggles it, so the
        // box and the rows change together.
        cb_box.isClickable = false
        ll_check_all.setOnClickListener {
            // Flips the box first, then gives every loaded row the new state. Rows loaded later by
            // load-more are not affected.
            cb_box.isChecked = !cb_box.isChecked
            if (cb_box.isChecked) {
                for (boxBean in mBoxList!!) {
                    boxBean.checked = true
                }
            } else {
                for (boxBean in mBoxList!!) {
                    boxBean.checked = false
                }
            }
            permissionAdapter!!.notifyDataSetChanged()
        }

        tv_allot.setOnClickListener {
            mListBox.clear()
            // Keyed by the id as a string, so each id appears once: checked rows with ids 5 and 9
            // give entries "5" and "9" mapped to their serialNo.
            for (i in 0 until mBoxList!!.size) {
                if (mBoxList!![i].checked) {
                    mListBox[mBoxList!![i].id.toString()] = mBoxList!![i].serialNo
                }
            }
            if (mListBox.isEmpty()) {
                ToastUtils.showToast("请选择一个光交箱")
            } else {
                val intent = Intent()
                // Cast to Serializable so the map can travel in the Intent. The caller reads it
                // under "boxs" with result code 12.
                intent.putExtra("boxs", mListBox as Serializable)
                setResult(12, intent)
                finish()
            }
        }
        et_serial.setOnEditorActionListener(this)
    }

    /**
     * Returns true for every action, so the editor consumes all IME actions, and only SEARCH
     * starts a query.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The trimmed text gets the prefix contain$ and is kept in mSerialNo for this and the
            // following pages.
            mSerialNo = "contain$" + et_serial.text.toString().trim()
            notifyStartSearching()
        }
        return true
    }

    private fun notifyStartSearching() {
        //先隐藏键盘
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        // Resetting to page 0 makes the response clear the old rows before adding the search
        // results.
        page = 0
        initData()
    }


    private fun initData() {
        var boxManager = ""
        var district = ""
        // Role matching uses contains, so any role string holding superManager or boxManager sends
        // an empty boxManager. Other users send their own id. Both send the district ids.
        if (role.contains("superManager")||role.contains("boxManager")) {
            boxManager = ""
            district = mDistrictIds
        }else{
            boxManager = mId
            district = mDistrictIds
        }
        val requested = page
        NetWorks.boxList(
                page.toString(),
                size.toString(),
                "",
                "",
                "",
                mSerialNo,"",
                district,boxManager,
                object : MySubscriber<Response<StatusBean>>(this, false) {
                    override fun onNext(listResponse: Response<StatusBean>) {
                        // Only a 200 response changes the list.
                        if (listResponse.code() == 200) {
                            // The page this request asked for decides: page 0 replaces the rows,
                            // and higher pages append.
                            if (requested == 0) {
                                mBoxList!!.clear()
                            }
                            refreshLayout.finishLoadMore()
                            // A null content adds nothing, so a page-0 response with no content
                            // leaves the list empty.
                            if(listResponse.body().content != null) {
                                mBoxList!!.addAll(listResponse.body().content)
                            }
                            permissionAdapter!!.notifyDataSetChanged()
                        } else {
                            onSetError()
                        }
                    }

                    // A refused or failed page ends the spinner and is asked for again by the next load-more.
                    override fun onSetError() {
                        if (page > 0) page--
                        refreshLayout.finishLoadMore()
                    }
                })

    }
}

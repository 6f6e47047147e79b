/*
 * Shows a paged list of boxes for the signed-in user, filtered by district and by a serial search,
 * and lets the user mark boxes and pass their ids to AllotActivity. onCreate calls initView, which
 * reads the user id and role, wires the list and its listeners, then calls initData. initData
 * loads the districts, and its callback builds mDistrictIds and starts the first getBox. A search,
 * a district pick or a load-more sets page and calls getBox again. mBoxList is the same list the
 * adapter shows, so every change to it is followed by notifyDataSetChanged.
 */
package cn.dalvovia.smartgj.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.PermissionAdapter
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.DistrictsBean
import cn.dalvovia.smartgj.bean.StatusBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils

import com.google.gson.Gson
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import java.io.IOException

import kotlinx.android.synthetic.main.activity_permission_manager.*

import retrofit2.Response

class PermissionManagerActivity : BaseActivity(), TextView.OnEditorActionListener {
    /**
     * Becomes true only when every loaded box is checked after a row toggle, and is copied into
     * the select-all checkbox.
     */
    private var mIsChecked = false
    /**
     * Selection mode passed to the adapter: 1 while tv_choose reads "取消", else 0. It also decides
     * what an item click does.
     */
    private var mType = 0
    /**
     * Sent to the server as is. Page 0 replaces mBoxList and higher pages append, so with size 20,
     * page 1 asks for the second block of 20.
     */
    private var page: Int = 0//页码 从0开始
    private lateinit var permissionAdapter: PermissionAdapter
    private lateinit var popupWindow: PopupWindow
    private var mId: String = ""
    private var districtId: Int? = null
    private val mDistrictId: String = ""
    private var mListDistricts: ArrayList<DistrictsBean> = arrayListOf()
    private val mSerial: String = ""
    private var mBoxList: ArrayList<StatusBean.ContentBean> = arrayListOf()
    var mLists: List<String>? = ArrayList()
    private var role = ""
    private val size: Int = 20 //请求条目
    /**
     * Serial filter for boxList. It stays empty until the first search, and later requests keep it
     * until the next search.
     */
    private var mSerialNo = ""
    /**
     * Comma-joined district ids sent with every box request. It is set first from the loaded
     * districts and then by the drop-down pick.
     */
    private var mDistrictIds: String = ""
    /**
     * Returns true for every action, so the editor treats all actions as handled. Only the search
     * action starts a request.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The typed serial is trimmed and given the literal prefix "contain$" before it is
            // sent.
            mSerialNo = "contain$" + et_serial.text.toString().trim()
            notifyStartSearching()
        }
        return true
    }

    /**
     * Hides the keyboard and restarts from page 0, so the search result replaces the current list
     * rather than adding to it.
     */
    private fun notifyStartSearching() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        page = 0
        getBox()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_manager)
        setTool(toolbar, 1)
        toolbar_title.text = "权限管理"
        setStatusBar(true, true, R.color.white)
        initView()
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        // The stored id is used both to fetch districts and, for most roles, as the account filter
        // in getBox.
        mId = SharedpreferencesUtil.getValueFromShared("id", this)
        role = SharedpreferencesUtil.getValueFromShared("role", this)
        // Pull-to-refresh is off, and only load-more paging is wired. New first pages come from
        // search or district changes.
        refreshLayout.setEnableRefresh(false)
        recyclerView.layoutManager = LinearLayoutManager(this)
        permissionAdapter = PermissionAdapter(mBoxList)
        recyclerView.adapter = permissionAdapter
        initData()
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Each load-more asks for the next page. getBox appends that page to mBoxList because page
        // is no longer 0.
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener {
            page += 1
            getBox()
        })
        ll_bottom.visibility = View.GONE
        tv_district.setOnClickListener {
            // Selection mode is hidden while the district drop-down is open, and closing it
            // shows it again.
            tv_choose.visibility = View.GONE
            dropDownBox(tv_district, mListDistricts)
        }
        //选择or取消 按钮
        tv_choose.setOnClickListener {
            if (tv_choose.text == "取消") {
                tv_choose.setText("选择")
                ll_bottom.visibility = View.GONE
            } else {
                tv_choose.setText("取消")
                ll_bottom.visibility = View.VISIBLE
            }
            // The mode is read from the label just set, so label, bottom bar and adapter type
            // always change together.
            mType = if (tv_choose.text == "取消") 1 else 0
            permissionAdapter.setType(mType)
            permissionAdapter.notifyDataSetChanged()
        }
        //Item点击
        permissionAdapter.setOnItemClick(object : InterfaceBean.OnItemClickType {
            override fun click(position: Int, type: Int) {
                // Type 1 toggles the row's checked flag. Any other type opens the detail screen
                // with that box's id and location.
                if (type == 1) {
                    var status = mBoxList[position].checked
                    val bean = mBoxList[position]
                    bean.checked = !status
                    mBoxList[position] = bean
                    permissionAdapter.notifyDataSetChanged()
                    // The loop stops at the first unchecked box with mIsChecked false. It ends
                    // true only if all boxes are checked, and the result is mirrored into cb_box.
                    for (i in 0 until mBoxList.size) {
                        val b = mBoxList[i].checked
                        if (!b) {
                            mIsChecked = false
                            break
                        } else {
                            mIsChecked = true
                        }
                    }
                    cb_box.isChecked = mIsChecked
                    Logger.e("mBoxList", mBoxList.toString())
                } else {
                    val intent = Intent(this@PermissionManagerActivity, PermissionDetailActivity::class.java)
                    intent.putExtra("boxId", mBoxList[position].id.toString())
                    intent.putExtra("location", mBoxList[position].location)
                    startActivity(intent)
                }
            }
        })
        //全选
        cb_box.isClickable = false
        ll_check_all.setOnClickListener {
            cb_box.isChecked = !cb_box.isChecked
            if (cb_box.isChecked) {
                for (bean in mBoxList) {
                    bean.checked = true
                }
            } else {
                for (bean in mBoxList) {
                    bean.checked = false
                }
            }
            permissionAdapter.notifyDataSetChanged()

        }
        //分配
        tv_allot.setOnClickListener {
            val intent = Intent(this, AllotActivity::class.java)
            val boxIds = StringBuilder()
            val ids = arrayListOf<Int>()
            // Collects the ids of checked boxes in list order, then joins them with commas. For
            // example, [3, 7, 9] becomes "3,7,9".
            for (i in 0 until mBoxList.size) {
                if (mBoxList[i].checked) {
                    ids.add(mBoxList[i].id)
                }
            }
            for (i in 0 until ids.size) {
                if (i < ids.size - 1) {
                    boxIds.append(ids[i].toString()).append(",")
                } else {
                    boxIds.append(ids[i].toString())
                }
            }
            // An empty join means nothing was checked. In that case only a toast is shown and
            // AllotActivity is not started.
            if (TextUtils.isEmpty(boxIds.toString())) {
                ToastUtils.showToast("请选择一个光交箱")
            } else {
                Logger.e("boxIds", boxIds.toString())
                intent.putExtra("boxIds", boxIds.toString())
                startActivity(intent)
            }

        }
        et_serial.setOnEditorActionListener(this)
    }

    /**
     * 网络请求Http-获取列表数据
     */
    private fun initData() {
        NetWorks.district(mId, object : MySubscriber<List<DistrictsBean>>(this, true) {
            override fun onNext(t: List<DistrictsBean>?) {

                // A null result does nothing, so no district list is built and no boxes are
                // requested.
                t?.let {
                    // A placeholder entry is put at index 0 of mListDistricts, ahead of the server
                    // districts, so the drop-down's first row is the all-districts choice.
                    val element = DistrictsBean()
                    element.name = "全部片区"
                    var ids: java.lang.StringBuilder = java.lang.StringBuilder()
                    // Joins the ids of every returned district. This way the first box request
                    // covers all of them, for example ids 2 and 5 give "2,5".
                    for (i in t.indices) {
                        if (i < t.size - 1) {
                            ids.append(t.get(i).id.toString()).append(",")
                        } else {
                            ids.append(t.get(i).id.toString())
                        }
                    }
                    mDistrictIds = ids.toString()
                    Logger.e("mDistrictIds", mDistrictIds)
                    mListDistricts.add(element)
                    mListDistricts.addAll(t)
                    // The first box load waits for districts, because getBox needs mDistrictIds.
                    getBox()
                }
            }
        })
    }

    private fun getBox() {
        val mDisId: String
        val mAccount: String
        // Both branches send the same district ids. Roles containing these names send an empty
        // account, and every other role is limited to its own id.
        if (role.contains("superManager") || role.contains("boxManager")) {
            mDisId = mDistrictIds
            mAccount = ""
        } else {
            mDisId = mDistrictIds
            mAccount = mId
        }
        val requested = page
        NetWorks.boxList((page).toString(), size.toString(), "", "", "", mSerialNo, "", mDisId, mAccount, object : MySubscriber<Response<StatusBean>>(this, true) {
            override fun onNext(listResponse: Response<StatusBean>) {
                if (listResponse.code() != 200) {
                    // A refused page ends the spinner and is asked for again by the next load-more.
                    if (page > 0) page--
                    refreshLayout.finishLoadMore()
                }
                when {
                    listResponse.code() == 200 -> {
                        // A first-page response replaces the shown list, and any later page is
                        // appended below it.
                        if (requested == 0) {
                            mBoxList.clear()
                        }
                        // Ends the load-more spinner for every 200 response, whatever the page.
                        refreshLayout.finishLoadMore()
                        listResponse.body().content.let {
                            if (it != null) {
                                mBoxList.addAll(it)
                            }
                        }
                        permissionAdapter.notifyDataSetChanged()
                    }
                    // For 500 and 403 the error body is parsed as BaseBean and its message shown.
                    // Other codes are ignored.
                    listResponse.code() == 500 || listResponse.code() == 403 -> {
                        try {
                            val errorBean = Gson().fromJson(listResponse.errorBody().string(), BaseBean::class.java)
                            ToastUtils.showToast(errorBean!!.errorMessage)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }

            }
        })
    }

    /**
     * 片区下拉框
     */
    private fun dropDownBox(textView: TextView, list: List<DistrictsBean>) {
        val popupView = layoutInflater.inflate(R.layout.layout_drop_down, null)
        //实例化组件
        val listView = popupView.findViewById(R.id.hierachy_listview) as ListView
        // The popup fills the parent and is created again on every open, replacing the previous
        // popupWindow.
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

        val arr: ArrayList<String> = ArrayList()
        for (districtsBean in list) {
            val name: String? = districtsBean.name
            arr.add(name!!)
        }
        // 实例化适配器
        val hierachyLvAdp: ArrayAdapter<String> = ArrayAdapter(this, R.layout.simple_spinner_item, arr)
        // 绑定适配器
        listView.adapter = hierachyLvAdp
        // ListView的Item点击事件
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            textView.text = list.get(position).name
            popupWindow.dismiss()
            var ids = StringBuffer()
            // Row 0 is the placeholder, so every entry after it in list is joined. Any other row
            // sends just its own id.
            if (position == 0) {
                for (i in 1 until list.size) {
                    if (i < list.size - 1) {
                        ids.append(list.get(i).id.toString()).append(",")
                    } else {
                        ids.append(list.get(i).id.toString())
                    }
                }
                mDistrictIds = ids.toString()
            } else {
                mDistrictIds = list.get(position).id.toString()
            }
            // Restarting at page 0 makes the response replace the boxes from the previous
            // district.
            page = 0
            getBox()
            tv_choose.visibility = View.VISIBLE
        }
        // With the popup not focusable, the layout below can still be used while it is shown.
        popupWindow.isFocusable = false //控制底部布局是否可以继续使用
        popupWindow.isTouchable = true
        popupWindow.isOutsideTouchable = true
        // 设置PopupWindow的View
        popupWindow.contentView = popupView
        //设置背景
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        // Utils.showAsDropDown places the popup under the district label at a vertical offset of
        // 20.
        Utils.showAsDropDown(popupWindow, textView, 0, 20)
        // However the drop-down closes, selection mode can be entered again.
        popupWindow.setOnDismissListener { tv_choose.visibility = View.VISIBLE }
        // A tap on the popup's own background, outside the list rows, closes it.
        popupView.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }

    }

}

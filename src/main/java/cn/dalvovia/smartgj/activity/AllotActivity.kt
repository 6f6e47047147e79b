/*
 * Lets the user pick accounts from a paged, role-filtered list and grant them access to the boxes
 * passed in through the intent, either permanently or for a chosen time window. onCreate runs
 * initData, which reads the manager id and box ids, seeds the role options and starts the first
 * fetch, then initView, which creates the adapter that each fetch notifies. Search, role selection
 * and load-more each change page, mRoleId or mRealName and call initAccount, which replaces the
 * list on page 0 and appends otherwise. Selection lives in each shared bean's checked flag, so
 * allot reads whatever item clicks and select-all have set.
 */
package cn.dalvovia.smartgj.activity

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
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
import cn.dalvovia.smartgj.adapter.AccountAdapter
import cn.dalvovia.smartgj.bean.AccountBean2
import cn.dalvovia.smartgj.bean.RoleBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils

import com.bigkoo.pickerview.TimePickerView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_allot.*

import okhttp3.ResponseBody

import retrofit2.Response

class AllotActivity : BaseActivity(), View.OnClickListener, TextView.OnEditorActionListener {


    /**
     * Name filter sent to NetWorks.role; it stays empty until a search is submitted with text,
     * then holds that text behind the contain$ prefix.
     */
    private var mRealName: String? = ""
    /**
     * Result of the last all-checked scan in itemClick, mirrored onto cb_box.
     */
    private var mIsChecked: Boolean = false
    /**
     * Backing list handed by reference to accountAdapter; each bean's checked flag is the
     * selection state read by allot.
     */
    private var mAccountList: ArrayList<AccountBean2.ContentBean> = ArrayList()
    private var mRoleList: ArrayList<RoleBean> = ArrayList()
    /**
     * Box ids from the launching intent, passed unchanged to NetWorks.give.
     */
    private var boxIds: String = ""
    private var mainManagerId = ""
    var popupWindow: PopupWindow? = null
    /**
     * Role id filter; it starts as the id of the first role option so the first fetch matches the
     * label set in initView.
     */
    private var mRoleId = "2,3"
    /**
     * Grant type sent to the server: LONG for permanent, TEMP when a start and end time are
     * required.
     */
    private var mType: String = "LONG"
    /**
     * Epoch millis of the last picked start and end; 0 means not yet picked, which skips the
     * ordering check in showTime.
     */
    private var dataStart: Long = 0
    private var dataEnd: Long = 0
    private var accountAdapter: AccountAdapter? = null
    /**
     * Zero-based page index; reset to 0 whenever the filter changes so the next response replaces
     * the list.
     */
    private var page = 0


    /**
     * Only the search action is handled, and every action is reported as consumed by returning
     * true. Submitting empty text clears mRealName and fetches the unfiltered list.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                if (TextUtils.isEmpty(et_role.text.toString().trim())) {
                    mRealName = ""
                    notifyStartSearching()
                } else {
                    // For input "li" with surrounding spaces, the filter becomes contain$li.
                    mRealName = "contain\$" + et_role.text.toString().trim()

                    notifyStartSearching()
                }
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Hides the keyboard and restarts from page 0 so the response clears the old list instead of
     * appending to it.
     */
    private fun notifyStartSearching() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        //显示或者隐藏输入法
        page = 0
        initAccount()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_allot)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        toolbar_title.text = "权限分配"

        // 设置状态栏属性
        setStatusBar(true, true, R.color.white)

        initData()

        initView()
    }

    /**
     * The three role options carry the ids NetWorks.role receives; the first one joins the ids of
     * the other two.
     */
    private fun initData() {
        // Manager id from shared preferences, defaulting to empty.
        mainManagerId = SharedpreferencesUtil.getValueFromSharedMy("id", this, "")
        boxIds = intent.getStringExtra("boxIds")
        mRoleList.add(RoleBean("2,3", "全部"))
        mRoleList.add(RoleBean("2", "代维管理员"))
        mRoleList.add(RoleBean("3", "代维工程师"))
        initAccount()
    }

    /**
     * Fetches one page for the current page, role and name filters. On HTTP 200, page 0 clears the
     * list first while later pages append, and the load-more spinner is stopped; any other code
     * leaves the list as it was, stops the spinner and steps the page back.
     */
    private fun initAccount() {
        NetWorks.role(page.toString(), mRoleId, mainManagerId, "", mRealName, object :
                MySubscriber<Response<AccountBean2>>(this, false) {
            override fun onNext(t: Response<AccountBean2>?) {
                if (t!!.code() == 200) {
                    if (page == 0) {
                        mAccountList.clear()
                    }
                    refreshLayout.finishLoadMore()
                    mAccountList.addAll(t.body().content)
                    accountAdapter!!.notifyDataSetChanged()

                } else {
                    // The refused page is asked for again by the next load-more.
                    if (page > 0) page--
                    refreshLayout.finishLoadMore()
                }

            }
        })
    }

    /**
     * Binds the adapter to mAccountList itself, so in-place changes made by initAccount, checkAll
     * and itemClick appear after notifyDataSetChanged. Pull-to-refresh is disabled; paging only
     * moves forward through load-more.
     */
    private fun initView() {

        refreshLayout.setEnableRefresh(false)
        recyclerView.layoutManager = LinearLayoutManager(this)
        accountAdapter = AccountAdapter(mAccountList)
        recyclerView.adapter = accountAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        accountAdapter!!.setOnItemClick(object : InterfaceBean.OnItemClick {
            override fun click(position: Int) {
                itemClick(position)
            }

        })
        // Shows the first role's name to match the initial mRoleId.
        tv_role.text = mRoleList[0].name
        ll_check_all.setOnClickListener(this)
        tv_forever.setOnClickListener(this)
        tv_temporary.setOnClickListener(this)
        tv_role.setOnClickListener(this)
        tv_startTime.setOnClickListener(this)
        tv_endTime.setOnClickListener(this)
        tv_allot.setOnClickListener(this)
        et_role.setOnEditorActionListener(this)

        refreshLayout.setOnLoadMoreListener {

            // Increments before fetching, so the first load-more requests page 1.
            page++
            initAccount()

        }
    }

    /**
     * The two type buttons swap their backgrounds and text colors, and the time row is shown only
     * for TEMP.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_allot -> {
                allot()
            }
            R.id.ll_check_all -> {
                checkAll()
            }
            R.id.tv_forever -> {
                mType = "LONG"
                tv_forever.background = resources.getDrawable(R.drawable.btn_blue_20)
                tv_temporary.background = resources.getDrawable(R.drawable.btn_blue_white_20)

                tv_forever.setTextColor(resources.getColor(R.color.white))
                tv_temporary.setTextColor(resources.getColor(R.color.text_blue))

                // Hiding the time row keeps any picked times on screen; allot sends empty times
                // for LONG.
                ll_temporary.visibility = View.GONE
            }
            R.id.tv_temporary -> {
                mType = "TEMP"
                tv_forever.background = resources.getDrawable(R.drawable.btn_blue_white_20)
                tv_temporary.background = resources.getDrawable(R.drawable.btn_blue_20)

                tv_forever.setTextColor(resources.getColor(R.color.text_blue))
                tv_temporary.setTextColor(resources.getColor(R.color.white))

                ll_temporary.visibility = View.VISIBLE
            }
            R.id.tv_role -> {
                dropDownBox(tv_role)
            }
            R.id.tv_startTime -> showTime(tv_startTime, 0)
            R.id.tv_endTime -> showTime(tv_endTime, 1)
            else -> {
            }
        }
    }

    /**
     * Collects checked ids from the pages loaded so far and joins them with commas, without a
     * trailing one; for checked ids 5, 9 and 12 accountIds becomes 5,9,12.
     */
    private fun allot() {
        val checkedIds = ArrayList<Int>()
        for (i in 0 until mAccountList.size) {
            if (mAccountList[i].checked) {
                checkedIds.add(mAccountList[i].id)
            }
        }
        var accountIds: String

        val sb = StringBuffer()
        for (i in 0 until checkedIds.size) {
            if (i < checkedIds.size - 1) {
                sb.append(checkedIds[i].toString()).append(",")
            } else {
                sb.append(checkedIds[i].toString())
            }
        }
        accountIds = sb.toString()
        Logger.e("accountIds", accountIds)

        var start = ""
        var end = ""
        if (mType == "LONG") {
            start = ""
            end = ""
        } else {
            // Appends :00 seconds to the minute-precision text written by showTime; the empty
            // checks below return before any request is sent.
            start = "${tv_startTime.text.toString().trim()}:00"
            end = "${tv_endTime.text.toString().trim()}:00"

            if (TextUtils.isEmpty(tv_startTime.text.toString().trim())) {
                ToastUtils.showToast("请选择开始时间")
                return
            }
            if (TextUtils.isEmpty(tv_endTime.text.toString().trim())) {
                ToastUtils.showToast("请选择结束时间")
                return
            }

        }
        // With no account checked only a toast is shown; otherwise the grant is sent with a
        // progress indicator and the screen closes on HTTP 200.
        if (TextUtils.isEmpty(accountIds)) {
            ToastUtils.showToast("请选择人员")
        } else {
            NetWorks.give(mType, boxIds, accountIds, start, end, object :
                    MySubscriber<Response<ResponseBody>>(this, true) {
                override fun onNext(t: Response<ResponseBody>?) {
                    if (t!!.code() == 200) {
                        ToastUtils.showToast("授权成功")
                        finish()
                    }
                }
            })
        }
    }


    /**
     * 展示并选择时间
     *
     * @param timeView
     * @param which
     */
    private fun showTime(timeView: TextView, which: Int) {

        // 创建时间选择器
        val pvTime = TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener {
            // Stores the picked millis in dataStart when which is 0 or dataEnd when it is 1, then
            // writes the label unless both are set and Utils.compareDate returns 1, in which case
            // a toast is shown, the bound gets its old value back and the label keeps its old text.
            override fun onTimeSelect(date: Date?, v: View?) {//选中事件回调
                val kept = if (which == 0) dataStart else dataEnd
                if (which == 0) {
                    dataStart = date!!.time
                } else {
                    dataEnd = date!!.time
                }
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val timeString = dateFormat.format(date)
                if (dataStart != 0L && dataEnd != 0L) {
                    if (Utils.compareDate(dataStart, dataEnd) == 1) {
                        ToastUtils.showToast("起始时间不可以晚于结束时间！")
                        if (which == 0) dataStart = kept else dataEnd = kept
                    } else {
                        timeView.text = timeString
                    }
                } else {
                    timeView.text = timeString
                }
            }
        }).setContentSize(14).setTitleSize(16).setType(booleanArrayOf(true, true, true, true, true, false)).build()
        // Opens on the current time; the type array shows year through minute and hides seconds,
        // matching the yyyy-MM-dd HH:mm label.
        pvTime.setDate(Calendar.getInstance())
        pvTime.show()
    }

    // 在 textView 下方弹出角色下拉列表
    private fun dropDownBox(textView: TextView) {
        // Builds a new popup on every tap, listing role names in mRoleList order so a row position
        // indexes the same RoleBean.
        val contentView = layoutInflater.inflate(R.layout.layout_drop_down, null)
        val listView = contentView.findViewById<ListView>(R.id.hierachy_listview)
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val listStr = ArrayList<String>()
        if (mRoleList != null) {
            if (mRoleList.size != 0) {
                for (bean in mRoleList) {
                    val name = bean.name
                    listStr.add(name)
                }
            }
        }
        val hierachyLvAdp = ArrayAdapter<String>(this, R.layout.simple_spinner_item, listStr)

        listView.adapter = hierachyLvAdp
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

            page = 0
            // Choosing a role resets to page 0, updates the label and mRoleId, and refetches so
            // the list is replaced.
            textView.text = mRoleList[position].name

            popupWindow!!.dismiss()

            mRoleId = mRoleList[position].id

            initAccount()
        }

        popupWindow!!.isFocusable = false
        popupWindow!!.isTouchable = true
        // Width follows the anchor and height is half of it, so a 300 px anchor gives a 300 by 150
        // px popup.
        popupWindow!!.width = textView.width
        popupWindow!!.height = textView.width / 2
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.contentView = contentView
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())

        // The popup was created a few lines above and has not been shown yet, so this opens it
        // through Utils.showAsDropDown with offsets 0 and 20.
        if (popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        } else {
            Utils.showAsDropDown(popupWindow, textView, 0, 20)
        }
    }

    /**
     * Flips cb_box and copies its new state onto every loaded bean; pages loaded afterwards keep
     * the flags they arrive with.
     */
    private fun checkAll() {

        cb_box.isChecked = !cb_box.isChecked
        if (cb_box.isChecked) {
            for (bean in mAccountList) {
                bean.checked = true
            }
        } else {
            for (bean in mAccountList) {
                bean.checked = false
            }
        }
        accountAdapter!!.notifyDataSetChanged()

    }

    /**
     * Toggles one bean, then sets mIsChecked true only when every loaded bean is checked, stopping
     * at the first unchecked one, and mirrors that result onto cb_box.
     */
    private fun itemClick(position: Int) {
        val contentBean = mAccountList[position]
        contentBean.checked = !contentBean.checked
        mAccountList[position] = contentBean

        accountAdapter!!.notifyDataSetChanged()

        for (i in 0 until mAccountList.size) {
            if (!mAccountList[i].checked) {
                mIsChecked = false
                break
            } else {
                mIsChecked = true
            }
        }
        cb_box.isChecked = mIsChecked
        Logger.e("mBoxList", mAccountList.toString())
    }

}

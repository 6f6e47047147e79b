/*
 * Shows which accounts hold permission on one box, whose id and location come from the launching
 * intent, page by page and filtered by role. The refresh layout drives loading: onRefresh resets
 * page to 0 and onLoadMore advances it, then both call initData. initData either replaces or
 * extends mList, the list the adapter displays. Picking a role in the drop-down changes mRoleIds
 * and reloads from page 0. Confirming removal on a row deletes that account's permission and
 * starts a refresh. The allot button hands the box id to AllotActivity and closes this screen.
 */
package cn.dalvovia.smartgj.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.AccountDetailAdapter
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.PermissionBean
import cn.dalvovia.smartgj.bean.RoleBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils
import cn.dalvovia.smartgj.view.ConfimDialog

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_permission_detail.*

import retrofit2.Response

class PermissionDetailActivity : BaseActivity(), OnRefreshLoadMoreListener {


    /**
     * Asks for the next page, which initData appends to the current rows.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout?) {
        page += 1
        initData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout?) {
        page = 0
        initData()
    }


    private var accountDetailAdapter: AccountDetailAdapter? = null
    private var page: Int = 0
    /**
     * Role filter options shown in the drop-down, each pairing role ids with a label.
     */
    val mRoleList = ArrayList<RoleBean>()
    var mBoxId = ""
    private var mainManagerId = ""
    /**
     * Backing list shared with accountDetailAdapter; row positions index straight into it.
     */
    val mList = ArrayList<PermissionBean.ContentBean>()
    /**
     * Comma-separated role ids sent to permissionList, e.g. "2,3" asks for both roles at once.
     */
    private var mRoleIds = ""
    private var mLocation = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        setStatusBar(true, true, R.color.white)
        toolbar_title.text = "权限详情"

        mBoxId = intent.getStringExtra("boxId")
        mLocation = intent.getStringExtra("location")
        mainManagerId = SharedpreferencesUtil.getValueFromSharedMy("id", this, "")
        //全部
        mRoleList.add(RoleBean("2,3", "全部"))
        // Entry 0 ("2,3") combines the two single-role entries that follow.
        mRoleList.add(RoleBean("2", "代维管理员"))
        mRoleList.add(RoleBean("3", "代维工程师"))
        location.text = mLocation

        accountDetailAdapter = AccountDetailAdapter(mList)
        recyclerView.adapter = accountDetailAdapter
        accountDetailAdapter!!.setOnItemClick(object : InterfaceBean.OnItemClick {
            override fun click(position: Int) {
                val dialog = ConfimDialog(this@PermissionDetailActivity, "确定移除此人权限？")
                dialog.show()
                dialog.setSure(object : ConfimDialog.Sure {
                    override fun onClick() {
                        // The clicked position picks the account whose id is sent; on success
                        // autoRefresh reloads from page 0, so the removed row disappears.
                        NetWorks.removePermission(mBoxId, mList[position].account.id.toString(), object : MySubscriber<Response<BaseBean>>(this@PermissionDetailActivity, true) {
                            override fun onNext(t: Response<BaseBean>?) {
                                if (t!!.code() == 200) {
                                    ToastUtils.showToast("移除权限成功")
                                    refreshLayout.autoRefresh()
                                }
                            }
                        })
                    }
                })
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The default filter is the first option, which covers both roles.
        mRoleIds = mRoleList[0].id
        tv_account.text = mRoleList[0].name

        tv_account.setOnClickListener {
            dropDownBox(tv_account, mRoleList)
        }
        tv_allot.setOnClickListener {
            val intent = Intent(this, AllotActivity::class.java)
            intent.putExtra("boxIds", mBoxId)
            startActivity(intent)
            // This screen is closed once allotting starts.
            finish()
        }
        // The first load comes through onRefresh, which sets page to 0 and calls initData.
        refreshLayout.autoRefresh()

        refreshLayout.setOnRefreshLoadMoreListener(this)
    }

    private fun initData() {
        // The page is sent as a string, and the other filters are left empty.
        NetWorks.permissionList(page.toString(), "", mBoxId, "", mRoleIds, "", object : MySubscriber<Response<PermissionBean>>(this, true) {
            override fun onNext(t: Response<PermissionBean>?) {
                if (t!!.code() == 200) {
                    // Page 0 replaces the rows and ends the refresh animation, while a later page
                    // keeps them and ends load-more. For example, page 2 appends a third batch
                    // under the first two. Neither animation is ended unless the reply is HTTP
                    // 200.
                    if (page == 0) {
                        mList.clear()
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                    mList.addAll(t.body()!!.content)
                    accountDetailAdapter!!.notifyDataSetChanged()
                }
            }
        })
    }


    private fun dropDownBox(textView: TextView, list: List<RoleBean>) {
        val popupView = layoutInflater.inflate(R.layout.layout_drop_down, null)
        val listView = popupView.findViewById<ListView>(R.id.hierachy_listview)
        var popupWindow: PopupWindow? = null
        // The popup fills the screen, so taps beside the list still land on popupView.
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        val arraylist = ArrayList<String>()
        for (roleBean in list) {
            arraylist.add(roleBean.name!!)
        }
        val hierachyLvAdp = ArrayAdapter<String>(this, R.layout.simple_spinner_item, arraylist)
        listView.adapter = hierachyLvAdp
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            textView.text = list[position].name
            popupWindow!!.dismiss()
            mRoleIds = list[position].id.toString()
            // a new role filter starts again from the first page
            page = 0
            initData()
        }

        // The popup is built focusable but is switched to non-focusable before it is shown.
        popupWindow!!.isFocusable = false
        popupWindow!!.isTouchable = true
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.contentView = popupView
        // A background drawable is set so that outside touches can dismiss the popup on older
        // Android versions.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        // Shown below textView, shifted 20 down by the offsets passed to Utils.showAsDropDown.
        Utils.showAsDropDown(popupWindow!!, textView, 0, 20)


        // Tapping the full-screen area outside the list closes the popup without changing the
        // filter.
        popupView.setOnClickListener { if (popupWindow!!.isShowing) popupWindow!!.dismiss() }
    }

}

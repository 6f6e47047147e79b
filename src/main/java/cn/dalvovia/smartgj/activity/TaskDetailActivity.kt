/*
 * Shows one work order passed as JSON in the "content" extra: it is parsed into a ContentBean, its
 * fields fill the header views, and its work details are listed newest-first in a timeline whose
 * rows open ConductDetailActivity. Two buttons first check the displayed status text, then check
 * that the stored loginId matches the assignee of the last work detail. Redeploy opens a dialog
 * that fetches assignable accounts into a popup list, and the chosen account's loginId is sent
 * with NetWorks.assign. Conduct opens DetailActivity with the box serial and id, then finishes.
 * The handlers share workOrder, mList and mAssigneeLoginId, and all of them rely on initView having
 * parsed workOrder first.
 */
package cn.dalvovia.smartgj.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.adapter.TimeLineAdapter
import cn.dalvovia.smartgj.bean.AssingerBean
import cn.dalvovia.smartgj.bean.AssingerBean.AccountsBean
import cn.dalvovia.smartgj.bean.BaseBean
import cn.dalvovia.smartgj.bean.WorkOrderBean.ContentBean
import cn.dalvovia.smartgj.bean.WorkOrderBean.ContentBean.WorkDetailsBean
import cn.dalvovia.smartgj.http.MySubscriber
import cn.dalvovia.smartgj.http.NetWorks
import cn.dalvovia.smartgj.util.Logger
import cn.dalvovia.smartgj.util.SharedpreferencesUtil
import cn.dalvovia.smartgj.util.ToastUtils
import cn.dalvovia.smartgj.util.Utils

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_task_detail.*

class TaskDetailActivity : BaseActivity() {

    // Parsed work order, set once in initView; every later handler dereferences it with !!.
    private var workOrder: ContentBean? = null
    // Copy of the work details in reversed order; adapter positions index into this list, not into
    // workOrder.workDetails.
    private var mList: MutableList<WorkDetailsBean> = ArrayList()
    // Accounts from every returned group flattened into one list; it is cleared when the dialog
    // opens and again on each fetch.
    var mListAssigners = ArrayList<AccountsBean>()
    private var mContent = ""
    // An empty value means no assignee has been picked, and assigneeCommit refuses to send while
    // it is empty.
    private var mAssigneeLoginId = ""
    private var mWorkOrderId = ""
    // Current user's login id from shared preferences, compared against the assignee of the latest
    // work detail.
    private var mLoginId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_detail)
        setStatusBar(true, true, R.color.white)
        initView()
    }


    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setTool(toolbar, 1)
        toolbar_title.text = "任务详情"
        // The extra must hold a ContentBean serialized as JSON, since it is parsed with Gson just
        // below.
        mContent = intent.getStringExtra("content")
        Logger.e("content1", mContent + "111")
        mLoginId = SharedpreferencesUtil.getValueFromSharedMy("loginId", this, "")
        val gson = Gson()
        workOrder = gson.fromJson(mContent, ContentBean::class.java)
        val box = workOrder!!.box
        tv_box_id.text = box!!.serialNo
        tv_task_no.text = "任务编号：" + workOrder!!.name
        tv_status.text = workOrder!!.getStatus(workOrder!!.status!!)
        tv_addr.text = "地址：" + workOrder!!.district!!.name
        tv_time.text = workOrder!!.startTime.toString() + "-" + workOrder!!.endTime
        val orderType = workOrder!!.orderType
        tv_type.text = "任务类型：" + workOrder!!.getOrderTypeMy(orderType!!)
        val demand = workOrder!!.demand
        tv_demand.text = demand ?: "无"

        // Kept as a string because NetWorks.assign takes the order id as text.
        mWorkOrderId = workOrder!!.id.toString()


        rv_time_line.layoutManager = LinearLayoutManager(this)
        if (workOrder!!.workDetails != null) {
            mList.addAll(workOrder!!.workDetails!!)
        }
        // Details [a, b, c] show as c, b, a, so the latest step is at the top;
        // workOrder.workDetails keeps its original order, which the buttons rely on.
        mList.reverse()

        val timeLineAdapter = TimeLineAdapter(workOrder!!.status!!, mList)
        rv_time_line.adapter = timeLineAdapter
        timeLineAdapter.setOnItemClickListener(object : TimeLineAdapter.OnItemClickListener {
            override fun onItemClicked(position: Int) {
                val intent = Intent(this@TaskDetailActivity, ConductDetailActivity::class.java)
                val gson = Gson()
                // The clicked row is re-serialized from mList, so it matches the reversed order
                // shown on screen.
                intent.putExtra("contentBean", gson.toJson(mList[position]))
                Logger.e("contentBean", mList[position].toString())
                startActivity(intent)
            }

        })

        bt_redeploy.setOnClickListener {
            // Compares the text set from getStatus, so these checks work only while getStatus
            // returns exactly these two labels.
            if (tv_status.text == "已过期") {
                ToastUtils.showToast("当前工单已过期")
            } else if (tv_status.text == "已完成") {
                ToastUtils.showToast("当前工单已完成")
            } else {
                //工单是否有权限转派
                val bean = workOrder!!.workDetails?.lastOrNull()
                val loginId = bean?.assignee?.loginId
                // Only the assignee of the final entry in the unreversed workDetails may redeploy;
                // anyone else, or anyone at all when there are no details, gets a no-permission toast.
                if (mLoginId != loginId) {
                    ToastUtils.showToast("您没有权限")
                } else {
                    showDialog()
                }
            }
        }
        bt_conduct.setOnClickListener {
            if (tv_status.text == "已过期") {
                ToastUtils.showToast("当前工单已过期")
            } else if (tv_status.text == "已完成") {
                ToastUtils.showToast("当前工单已完成")
            } else {
                //只有当前处理人可以处理工单
                val bean = workOrder!!.workDetails?.lastOrNull()
                val loginId = bean?.assignee?.loginId
                // The same last-entry assignee check gates processing.
                if (mLoginId != loginId) {
                    ToastUtils.showToast("您没有权限")
                } else {
                    val intent = Intent(this@TaskDetailActivity, DetailActivity::class.java)
                    // DetailActivity receives flag "1" plus the box serial and box id; finish
                    // removes this screen from the back stack.
                    intent.putExtra("flag", "1")
                    intent.putExtra("serial", workOrder!!.box!!.serialNo)
                    intent.putExtra("boxId", workOrder!!.box!!.id.toString())
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    private fun showDialog() {
        // Resets the selection so a pick from an earlier dialog is not carried into this one.
        mListAssigners.clear()
        mAssigneeLoginId = ""
        val dialog = Dialog(this)
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_redeploy, null)
        val tvAssigner = inflate.findViewById<TextView>(R.id.tv_assigner)
        val tv_cancel = inflate.findViewById<TextView>(R.id.tv_cancel)
        val tv_sure = inflate.findViewById<TextView>(R.id.tv_sure)
        dialog.setContentView(inflate)
        Utils.setTransparent(dialog)
        dialog.show()
        Utils.setWidthAndHeight(dialog, this, 0.85, 1.0)
        tv_cancel.setOnClickListener {
            dialog.dismiss()
        }
        // Each tap on the assignee field starts a new fetch, which opens a new popup when accounts
        // come back.
        tvAssigner.setOnClickListener {
            //初始化分配列表
            initAssigner(tvAssigner)

        }
        tv_sure.setOnClickListener {
            // On success the dialog is dismissed and the whole activity finishes.
            assigneeCommit(dialog)

        }
    }

    private fun assigneeCommit(dialog: Dialog) {
        if (mAssigneeLoginId == "") {
            ToastUtils.showToast("请选择转派人！")
        } else {
            NetWorks.assign(mWorkOrderId, mAssigneeLoginId, object : MySubscriber<BaseBean>(this@TaskDetailActivity, true) {
                override fun onNext(t: BaseBean?) {
                    val result = t!!.result
                    if (result != null) {
                        // Only result 0 counts as success; any other code, or a null result, shows
                        // the server's msg.
                        if (result == 0) {
                            ToastUtils.showToast("转派成功！")
                            // Result code 1 tells the caller that the order was reassigned.
                            setResult(1)
                            dialog.dismiss()
                            finish()
                        } else {
                            ToastUtils.showToast(t.msg)
                        }
                    } else {
                        ToastUtils.showToast(t.msg)
                    }


                }
            })
        }
    }

    private fun initAssigner(tvAssigner: TextView) {
        NetWorks.assignee(object : MySubscriber<List<AssingerBean>>(this@TaskDetailActivity, false) {
            override fun onNext(t: List<AssingerBean>?) {
                if (t != null) {
                    if (t.isNotEmpty()) {
                        mListAssigners.clear()
                        for (assingerBean in t) {

                            // Each group must carry a non-null accounts list; groups with empty
                            // lists add nothing.
                            if (assingerBean.accounts!!.isNotEmpty()) {
                                mListAssigners.addAll(assingerBean.accounts!!)
                            }
                        }
                    }
                }
                // When the fetch yields no accounts, no popup opens and no message is shown.
                if (mListAssigners.isNotEmpty()) {
                    dropDownBox(tvAssigner, mListAssigners)

                }
            }
        })
    }

    internal fun dropDownBox(textView: TextView,
                             list: ArrayList<AccountsBean>) {
        val dropDown = layoutInflater.inflate(R.layout.layout_drop_down,
                null)
        val listView = dropDown.findViewById<ListView>(R.id.hierachy_listview)
        val popupWindow = PopupWindow(dropDown, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                true)
        val names = ArrayList<String>()
        for (account in list) {
            // Names are added in list order, so a row position maps straight back to the same
            // index in list.
            names.add(account.name!!)
        }
        val hierachyLvAdp = ArrayAdapter(this, R.layout.simple_spinner_item, names)
        listView.adapter = hierachyLvAdp
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                textView.text = list[position].name
                popupWindow.dismiss()
                // Stores the chosen loginId, which assigneeCommit later sends.
                mAssigneeLoginId = list[position].loginId

            }
        }
        popupWindow.isFocusable = false// 设置不获取焦点

        popupWindow.isTouchable = true //设置可以触摸弹出框
        popupWindow.width = textView.width
        // The popup is as wide as the field and two fifths as tall; for example, a 500 px field
        // gives a 200 px popup, and longer lists scroll inside it.
        popupWindow.height = textView.width * 2 / 5
        popupWindow.isOutsideTouchable = true

        popupWindow.contentView = dropDown// 设置popupWindow的显示内容
        // 设置任意位置点击时,dismiss弹出框,必须有背景才能dismiss;
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.showAsDropDown(textView)
        // A tap on the popup's root view, outside the list rows, also closes it.
        dropDown.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
    }
}

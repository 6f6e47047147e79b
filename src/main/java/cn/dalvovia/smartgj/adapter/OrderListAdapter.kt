/*
 * Shows work orders in a list in which each row sits inside an EasySwipeMenuLayout that has a
 * right-hand action view. The constructor takes the user's role string, the orders (a null list
 * counts as empty), and mFlag, which decides whether the action view is shown. onBindViewHolder
 * fills a row with the box serial number, the task name, a status label from getStatus, the
 * district, the applicant and the creation date. A tap on the content reports the row position to
 * OnItemClick, and a tap on the action reports the order's id to OnRightClick. Either listener may
 * be null; its taps are then ignored.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.WorkOrderBean
import cn.dalvovia.smartgj.util.Utils

import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout

class OrderListAdapter(var role: String, var mList: MutableList<WorkOrderBean.ContentBean>?, var mFlag: String) :
    RecyclerView.Adapter<OrderListAdapter.ViewHolder>() {
    var context: Context? = null
    var click:OnItemClick? = null
    var mOnRightClick: OnRightClick? = null

    fun setOnItemClickListener(myInterface: OnItemClick?) {
        this.click = myInterface
    }
    fun setOnRightClickListener(onRightClick: OnRightClick?) {
        this.mOnRightClick = onRightClick
    }

    interface OnItemClick{
        fun onClick(position: Int)
    }
    interface OnRightClick{
        fun onClick(id: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_order_list, parent, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        // When mList is null the count is zero, so RecyclerView never calls onBindViewHolder,
        // which dereferences mList with !!.
        return if (mList != null) {
            mList!!.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // box, status, district and applicant must be non-null for every order; !! throws a
        // NullPointerException otherwise.
        val box = mList!![position].box!!
        holder.mBoxId.setText(box.serialNo)
        holder.mTvTaskNo.setText("任务编号：" + mList!![position].name)
        // The label depends on the current clock as well as the data, so the same order can show
        // differently on a later bind.
        getStatus(mList!![position].status!!, mList!![position].endTime, holder.mTvStatus)
        holder.mTvAddr.setText("所属片区：" + mList!![position].district!!.name)
        holder.mTvAppliaction.setText("发起人：" + mList!![position].applicant!!.name)
        holder.mTvTime.setText("发起时间：" + mList!![position].createDate)

        holder.mLlContent.setOnClickListener {
            if (click != null) {
                click!!.onClick(position)
            }
        }

        // Only the exact flag "started" hides the action view, and any other value shows it. Both
        // branches are set because holders are reused.
        if(mFlag == "started"){
            holder.mTvRight.visibility = View.GONE
        }else {
            holder.mTvRight.visibility = View.VISIBLE
        }

        // Only manager roles may swipe to reveal the right-hand action
        if(role.contains("superManager") || role.contains("boxManager") || role.contains("maintainManager")){
            // The match is by substring, so a role string such as "boxManager,viewer" also enables
            // left swipe.
            holder.mSwipe.setCanLeftSwipe(true)
        }else{
            holder.mSwipe.setCanLeftSwipe(false)
        }
        holder.mTvRight.setOnClickListener {
            // The callback receives the order's id, unlike the content tap, which reports the
            // adapter position.
            mOnRightClick?.onClick(mList!![position].id)
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTvTaskNo: TextView

        var mBoxId: TextView
        var mTvAppliaction: TextView
        var mTvTime: TextView
        var mTvStatus: TextView
        var mTvAddr: TextView
        var mTvRight: TextView
        var mSwipe: EasySwipeMenuLayout
        var mItem: LinearLayout
        var mLlContent: LinearLayout

        init {
            mTvTaskNo = itemView.findViewById(R.id.tv_task_no)
            mBoxId = itemView.findViewById(R.id.tv_box_id)
            mTvAppliaction = itemView.findViewById(R.id.tv_applicant)
            mTvTime = itemView.findViewById(R.id.tv_time)
            mTvStatus = itemView.findViewById(R.id.tv_status)
            mTvAddr = itemView.findViewById(R.id.tv_addr)
            mSwipe = itemView.findViewById(R.id.swipe)
            mTvRight = itemView.findViewById(R.id.right_change)
            mItem = itemView.findViewById(R.id.ll_task)
            mLlContent = itemView.findViewById(R.id.content)
        }
    }

    /**
     * RUNTIME and FINISHED get their labels; any other status is shown as it is, so a recycled
     * holder never keeps the previous row's text.
     */
    fun getStatus(status: String, endTime: String?, view: TextView) {
        // endTime is parsed with the pattern yyyy-MM-dd HH:mm:ss and then compared in milliseconds
        // with the current time.
        val endLong = Utils.getStringToDate(endTime, "yyyy-MM-dd HH:mm:ss")
        val currentTimeMillis = System.currentTimeMillis()
        if (status.equals("RUNTIME")) {
            // The order counts as expired only when its end is strictly before now. For example,
            // an end of 10:00 with a current time of 10:05 gives the expired label, and an end of
            // 10:10 gives the in-progress label.
            if (endLong < currentTimeMillis) {
                view.setText("已过期")
            } else {
                view.setText("进行中")
            }
        } else if (status.equals("FINISHED")) {
            view.setText("已完成")
        } else {
            view.setText(status)
        }
    }
}

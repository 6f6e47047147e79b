/*
 * Shows work orders in a RecyclerView, one row per ContentBean, with the box serial number, task
 * name, applicant name, creation date and demand text. onCreateViewHolder keeps the parent context
 * and inflates the row. onBindViewHolder writes the bean fields into the views that ViewHolder
 * looks up once. A press on a row's button goes to the OnRightClick listener set through
 * setOnRightClickListener.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.WorkOrderBean

class OrderSelectAdapter(var mList: List<WorkOrderBean.ContentBean>?) : RecyclerView.Adapter<OrderSelectAdapter.ViewHolder>() {
    var context: Context? = null
    var click: OnItemClick? = null



    interface OnItemClick {
        fun onClick(position: Int)
    }

    fun setOnItemClickListener(myInterface: OnItemClick?) {
        click = myInterface
    }
    var mOnRightClick: OnRightClick? = null

    interface OnRightClick {
        fun onClick(id: Int)
    }

    fun setOnRightClickListener(onRightClick: OnRightClick?) {
        this.mOnRightClick = onRightClick
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        context = parent!!.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_select, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder never indexes into it.
        return mList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // Throws if the bean has no box, and the same holds for a missing applicant below.
        holder!!.mBoxId.text = mList!![position].box!!.serialNo
        holder.mTvTaskNo.text = "任务编号：${mList!![position].name}"
        // The "\r\n" puts the creation date on a second line under the applicant name.
        holder.mTvAppliaction.text = "发起人：${mList!![position].applicant!!.name}\r\n${mList!![position].createDate}"
        holder.mNote.text = mList!![position].demand
        // The callback gets the row position captured at bind time, not an id from the bean. The
        // listener is read when the button is pressed, so one set after binding is still called.
        holder.mBtConduct.setOnClickListener { view ->
            mOnRightClick?.onClick(position)
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTvTaskNo: TextView = itemView.findViewById<TextView>(R.id.tv_no)!!
        var mBoxId: TextView = itemView.findViewById<TextView>(R.id.tv_box_id)!!
        var mNote: TextView = itemView.findViewById<TextView>(R.id.tv_note)!!
        var mBtConduct: Button = itemView.findViewById<Button>(R.id.bt_conduct)!!
        var mTvAppliaction: TextView = itemView.findViewById<TextView>(R.id.tv_application)!!

    }


}

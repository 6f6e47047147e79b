/*
 * Lists tasks from LocalListBean entries as cards. Each card shows the box serial number, task
 * name, status, district, applicant and creation time. A null list counts as empty. Each bind
 * reads the entry's contentBean, and a tap on a card's content area is passed to the OnItemClick
 * set through setListener, if any.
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
import cn.dalvovia.smartgj.bean.LocalListBean

class LocalListAdapter(var mList: List<LocalListBean>?) :  RecyclerView.Adapter<LocalListAdapter.ViewHolder>() {
    /**
     * Assigned when the first holder is created and stays null until then.
     */
    var context: Context? = null
    /**
     * May be null, in which case taps on cards do nothing.
     */
    var click:OnItemClick?=null
    fun setListener(myInterface: OnItemClick?){
        click=myInterface
    }
    interface OnItemClick{
        fun onClick(position: Int)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_task_list, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Requires box, district and applicant on contentBean to be non-null, because each is
        // dereferenced with !!. A null name, status or createDate is simply shown as text.
        val contentBean = mList!![position].contentBean

        val box = contentBean.box
        holder.mBoxId.text = "光交箱ID：${box!!.serialNo}"


        holder.mTvTaskNo.text = "任务编号：${mList!![position].contentBean.name}"

        holder.mTvStatus.text = mList!![position].contentBean.status

        holder.mTvAddr.text = "地址：${mList!![position].contentBean.district!!.name}"

        holder.mTvAppliaction.text ="申请人：${mList!![position].contentBean.applicant!!.name}"

        holder.mTvTime.text="发起时间：${mList!![position].contentBean.createDate}"

        // The position is captured at bind time and reported to the listener as it is.
        holder.mLlContent.setOnClickListener {
            click?.onClick(position)
        }

        // The right-side change button is hidden on every card.
        holder.mTvRight.visibility= View.GONE



    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mItem: LinearLayout = itemView.findViewById(R.id.ll_task)                           //item

        var mTvTaskNo: TextView = itemView.findViewById(R.id.tv_task_no)                         //任务编号

        var mBoxId: TextView = itemView.findViewById(R.id.tv_box_id)                        //光交Id

        var mTvStatus: TextView = itemView.findViewById(R.id.tv_status)                         //任务状态

        var mTvAddr: TextView = itemView.findViewById(R.id.tv_addr_name)                        //地址

        var mTvAppliaction: TextView = itemView.findViewById(R.id.tv_que_name)                  //申请人

        var mTvTime: TextView = itemView.findViewById(R.id.tv_creat_time)                                           //开始时间

        var mTvRight: TextView =itemView.findViewById(R.id.right_change)

        var mLlContent :LinearLayout=itemView.findViewById(R.id.content)
    }
}

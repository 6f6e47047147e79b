/*
 * Shows a work order's detail steps as a vertical timeline, with one row per entry of mList. Each
 * bind fills in the time, a left label and a message chosen by the entry's handleType. The detail
 * button appears only on HANDLE steps, and its clicks go to the listener registered through
 * setOnItemClickListener. The connector lines above and below the icon are hidden at the ends, so
 * the drawn line starts at the first row and stops at the last.
 */
package cn.dalvovia.smartgj.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.WorkOrderBean

class TimeLineAdapter(private var mStatus: String, private val mList: List<WorkOrderBean.ContentBean.WorkDetailsBean>) : RecyclerView.Adapter<TimeLineAdapter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener is called, so clicks before then are ignored.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        abstract fun onItemClicked(position: Int)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_timeline, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mTvTime.text = "时间：" + mList[position].workTime
        // Reset to GONE on every bind so that a recycled holder from a HANDLE row does not keep
        // its button. Only the HANDLE branch turns it back on.
        holder.mBtDetail.visibility = View.GONE
        // CREATE and ASSIGN read assignee, while HANDLE and FINISH read operator. The !! throws if
        // that field is null for the row's type. Any other handleType leaves the label and message
        // showing whatever the recycled holder last displayed.
        when (mList[position].handleType) {

            "CREATE" -> {
                holder.mTvLeft.text = "发起"
                holder.mTvMessage.text = "下一步办理人：" + mList[position].assignee!!.name
            }
            "HANDLE" -> {
                holder.mTvLeft.text = "办理"
                holder.mTvMessage.text = "办理人：" + mList[position].operator!!.name
                holder.mBtDetail.visibility = View.VISIBLE
            }
            "ASSIGN" -> {
                holder.mTvLeft.text = "转派"
                holder.mTvMessage.text = "下一步办理人：" + mList[position].assignee!!.name

            }
            "FINISH" -> {
                holder.mTvLeft.text = "完结"
                holder.mTvMessage.text = "完结人：" + mList[position].operator!!.name
            }
        }

        // The lambda captures the position from bind time, and that is the value the listener
        // receives.
        holder.mBtDetail.setOnClickListener {
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClicked(position)
            }
        }

        holder.mIv.setBackgroundResource(R.mipmap.line_head)
        // Example with 3 rows: row 0 hides the top line, row 1 shows both lines, and row 2 hides
        // the bottom line. A single row hides both, so no line is drawn at all.
        if (mList.size == 1) {
            holder.mBottom.visibility = View.INVISIBLE
            holder.mTop.visibility = View.INVISIBLE


        } else {
            if (position == 0) {
                holder.mTop.visibility = View.INVISIBLE
                holder.mBottom.visibility = View.VISIBLE
            } else if (position == mList.size - 1) {
                holder.mBottom.visibility = View.INVISIBLE
                holder.mTop.visibility = View.VISIBLE
            } else {
                holder.mBottom.visibility = View.VISIBLE
                holder.mTop.visibility = View.VISIBLE

            }
        }
    }

    override fun getItemCount(): Int {

        return mList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTop: View = itemView.findViewById(R.id.view_top)
        var mBottom: View = itemView.findViewById(R.id.view_bottom)
        var mTvTime: TextView = itemView.findViewById(R.id.tv_time)
        var mTvLeft: TextView = itemView.findViewById(R.id.txt_left)
        var mTvMessage: TextView = itemView.findViewById(R.id.tv_message)
        var mIv: ImageView = itemView.findViewById(R.id.img_type)
        var mBtDetail: Button = itemView.findViewById(R.id.bt_detail)


    }

}

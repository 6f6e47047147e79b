/*
 * Lists selected boxes by name, one row per BoxSelectBean, each row with a delete icon. A null
 * list shows no rows. onCreateViewHolder inflates the row and keeps the parent context.
 * onBindViewHolder sets the name and, if a delete listener exists, sends icon presses to it with
 * the row position.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.BoxSelectBean

class OrderStartAdapter(var mList: List<BoxSelectBean>?) : RecyclerView.Adapter<OrderStartAdapter.ViewHolder>() {
    var context: Context? = null
    var mOnItemDel: OnItemDelClick? = null

    fun setDelListener(myInterface: OnItemDelClick?) {
        this.mOnItemDel = myInterface
    }

    var mOnRightClick: OnRightClick? = null

    fun setOnRightClickListener(onRightClick: OnRightClick?) {
        this.mOnRightClick = onRightClick
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        context = parent!!.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_box, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder!!.tvBoxName.text = mList!![position].name
        // The delete listener is checked at bind time, so setDelListener must run before rows are
        // bound. Rows bound earlier get no click handler until they are bound again.
        if (mOnItemDel != null) {
            holder.ivDel.setOnClickListener {
                // Passes the position captured when the row was bound.
                mOnItemDel!!.onClick(position)
            }
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBoxName: TextView = itemView.findViewById<TextView>(R.id.tv_box_name)!!
        var ivDel: ImageView = itemView.findViewById<ImageView>(R.id.iv_del)!!

    }

    interface OnRightClick {
        fun onClick(id: Int)
    }

    interface OnItemDelClick {
        fun onClick(position: Int)
    }

}

/*
 * Feeds a RecyclerView with one row per string in mDatas, inflating a two-cell row layout and
 * striping the rows by position: even rows get the bg_table color on both cells and odd rows get
 * white. The context is saved when a holder is created and reused when binding, so binding relies
 * on onCreateViewHolder having run first.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.dalvovia.smartgj.R

class ReportTimeAdapter(private val mDatas: List<String>) : RecyclerView.Adapter<ReportTimeAdapter.MyHolder>() {
    /**
     * Set in onCreateViewHolder and read with !! in onBindViewHolder.
     */
    private var mContext: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        mContext = parent.context
        return MyHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_time, parent, false))
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {

        // Positions 0, 2, 4 get bg_table and 1, 3, 5 get white. Both branches set both cells
        // because holders are recycled, and a reused row would otherwise keep its previous stripe.
        if (position % 2 == 0) {
            holder.mTxtDate!!.setBackgroundColor(mContext!!.resources.getColor(R.color.bg_table))
            holder.mTxtData!!.setBackgroundColor(mContext!!.resources.getColor(R.color.bg_table))
        } else {
            holder.mTxtDate!!.setBackgroundColor(mContext!!.resources.getColor(R.color.white))
            holder.mTxtData!!.setBackgroundColor(mContext!!.resources.getColor(R.color.white))

        }
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTxtDate: TextView? = null
        var mTxtData: TextView? = null


        init {
            mTxtDate = itemView.findViewById(R.id.txt_date)
            mTxtData = itemView.findViewById(R.id.txt_data1)

        }


    }
}

/*
 * Renders a list of AccountBean2.ContentBean entries as rows with a name and a checkbox, and
 * reports row taps by position to an InterfaceBean.OnItemClick listener. onCreateViewHolder
 * inflates item_permission_box and saves the parent's context in mContext. onBindViewHolder then
 * passes that context to Utils.setTextRight, so a holder must be created before any bind, which is
 * the order RecyclerView uses. The adapter never writes a bean's checked flag; it only copies that
 * flag onto the checkbox.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.AccountBean2
import cn.dalvovia.smartgj.util.Utils

class AccountAdapter(var list: ArrayList<AccountBean2.ContentBean>) : RecyclerView.Adapter<AccountAdapter.ViewHolder>() {
    private var mOnItemClick: InterfaceBean.OnItemClick? = null
    private var mType = 0
    var mContext: Context? = null


    fun setType(type: Int) {
        this.mType = type
    }

    fun setOnItemClick(itemClick: InterfaceBean.OnItemClick) {
        this.mOnItemClick = itemClick
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {

        // Set on every bind because a recycled holder keeps whatever visibility it last had.
        holder!!.mCheckBox.visibility = View.VISIBLE
        Utils.setTextRight(holder.mBoxName, mContext, -1)
        holder.mBoxName.text = list[position].name
        holder.mCheckBox.isChecked = list[position].checked
        // The listener captures the position at bind time, so a tap reports the index the row had
        // when it was last bound.
        holder.mLlnItem.setOnClickListener {

            if (mOnItemClick != null) {
                mOnItemClick!!.click(position)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AccountAdapter.ViewHolder {
        mContext = parent!!.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_permission_box, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mBoxName: TextView = mView.findViewById(R.id.tv_box_name)
        val mCheckBox: CheckBox = mView.findViewById(R.id.cb)
        val mLlnItem: LinearLayout = mView.findViewById(R.id.item)
    }
}

/*
 * Shows box serial numbers in one of two modes chosen by mType: a check-box mode, where each row
 * shows a CheckBox set from the bean's checked flag, and an arrow mode. onCreateViewHolder records
 * the context that onBindViewHolder passes to Utils.setTextRight. Row taps go to the
 * OnItemClickType callback with the position and the current mode.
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
import cn.dalvovia.smartgj.bean.StatusBean
import cn.dalvovia.smartgj.util.Utils

class PermissionAdapter(var list: ArrayList<StatusBean.ContentBean>) : RecyclerView.Adapter<PermissionAdapter.ViewHolder>() {

    private var mOnItemClick: InterfaceBean.OnItemClickType? = null

    /**
     * A new mode affects only rows bound afterwards; rows already on screen keep their old look
     * until they are bound again.
     */
    fun setType(type: Int) {
        this.mType = type
    }

    fun setOnItemClick(itemClick: InterfaceBean.OnItemClickType) {
        this.mOnItemClick = itemClick
    }

    // 1 shows the check boxes, anything else shows the arrow
    private var mType: Int = 0

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (mType == 1) {
            holder!!.mCheckBox.visibility = View.VISIBLE
            // Passes -1 here, while the other mode passes the right-arrow icon.
            Utils.setTextRight(holder.mBoxName, mContext, -1)
        } else {
            holder!!.mCheckBox.visibility = View.GONE
            Utils.setTextRight(holder.mBoxName, mContext, R.mipmap.icon_arrow_right)
        }
        holder.mBoxName.text = list[position].serialNo
        // Set on every bind so a recycled row never shows the previous bean's state.
        holder.mCheckBox.isChecked = list[position].checked
        holder.mLlnItem.setOnClickListener {
            // Sends mType as it is when the row is tapped, not as it was when the row was bound.
            mOnItemClick?.click(position, mType)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // A holder is always created before it is bound, so mContext is already set when
        // onBindViewHolder uses it.
        mContext = parent!!.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_permission_box, parent, false)
        return ViewHolder(view)
    }

    var mContext: Context? = null

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mBoxName: TextView
        val mCheckBox: CheckBox
        val mLlnItem: LinearLayout

        init {
            mBoxName = mView.findViewById(R.id.tv_box_name)
            mCheckBox = mView.findViewById(R.id.cb)
            mLlnItem = mView.findViewById(R.id.item)
        }
    }
}

/*
 * Shows permission grants from PermissionBean.ContentBean as rows with the account name and a
 * validity period. Taps on each row's delete icon are reported by position to an
 * InterfaceBean.OnItemClick listener. Rows inflate item_account, and mContext is taken from the
 * parent in onCreateViewHolder. Only the delete icon is wired to the listener; the row layout
 * mLlnItem is looked up but gets no click handler.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.PermissionBean

class AccountDetailAdapter(var list: ArrayList<PermissionBean.ContentBean>) : RecyclerView.Adapter<AccountDetailAdapter.ViewHolder>() {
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
        holder!!.mBoxName.text = list[position].account.name
        // A grant of type "LONG" shows "永久" in place of dates. Any other type shows both times: a
        // start A and an end B render as A, a line break, then 至B.
        if (list[position].type == "LONG"){
            holder.mTime.text = "永久"
        }else{
            holder.mTime.text = list[position].startTime + "\n至" + list[position].endTime

        }
        // Removal from list does not happen here; the listener only receives the position the row
        // had when it was bound.
        holder.mDelete.setOnClickListener {
            if (mOnItemClick != null) {
                mOnItemClick!!.click(position)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AccountDetailAdapter.ViewHolder {
        mContext = parent!!.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_account, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mBoxName: TextView = mView.findViewById(R.id.tv_name)
        val mTime: TextView = mView.findViewById(R.id.tv_time)
        val mDelete: ImageView = mView.findViewById(R.id.iv_delete)
        val mLlnItem: LinearLayout = mView.findViewById(R.id.item)
    }
}

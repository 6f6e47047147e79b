/*
 * Binds repair reports to rows showing the reporter's phone, the error type, the time it occurred,
 * and a name whose icon and text depend on the type. A type containing "光交箱" gets the box icon and
 * the door IDs, or the box serial when there are none. A type containing "智能锁" gets the lock icon
 * and the lock serial. Row taps report the bound position to the OnItemClick set through
 * setOnItemClick.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.RepairBean
import cn.dalvovia.smartgj.util.Utils

class RepairListAdapter(private var bean : List<RepairBean.ContentBean>) : RecyclerView.Adapter<RepairListAdapter.ViewHolder>() {

    private var mOnItemClick: InterfaceBean.OnItemClick? = null

    fun setOnItemClick(itemClick: InterfaceBean.OnItemClick){
        mOnItemClick = itemClick
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView){
        val layout: RelativeLayout = mView.findViewById(R.id.ll_item)
        val mTvName: TextView = mView.findViewById(R.id.tv_name)
        val mTvTime: TextView = mView.findViewById(R.id.tv_time)
        val mTvTel: TextView = mView.findViewById(R.id.tv_account)
        val mTvErrorType: TextView = mView.findViewById(R.id.error_type)
    }

    /**
     * Set in onCreateViewHolder, which RecyclerView always runs before binding that holder, so
     * onBindViewHolder can use it for the icons.
     */
    private lateinit var mContext: Context

    override fun getItemCount() = bean.size

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val contentBean = bean[position]
        // Every report is expected to carry a non-null account.
        holder!!.mTvTel.text = "上报人：" + contentBean.account!!.tel
        holder.mTvErrorType.text = "报错类型：" + contentBean.type
        // The box check comes first, so a type containing both words is shown as a box. A type
        // containing neither word leaves the name view as the holder last had it.
        if(contentBean.type.contains("光交箱")){
            Utils.setTextLeft(holder.mTvName, mContext, R.mipmap.icon_box)
            val doorIds = contentBean.doorIds
            // Door IDs are preferred, and the box serial is used when they are null or empty.
            if(TextUtils.isEmpty(doorIds)){
                holder.mTvName.text = contentBean.box.serialNo
            }else{
                holder.mTvName.text = doorIds
            }
        }else if(contentBean.type.contains("智能锁")){
            Utils.setTextLeft(holder.mTvName, mContext, R.mipmap.icon_locker)
            holder.mTvName.text = contentBean.lock.serialNo
        }
        holder.mTvTime.text = contentBean.occurTime
        holder.layout.setOnClickListener{
            mOnItemClick?.click(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        mContext = parent!!.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_repair, parent, false)
        return ViewHolder(view)
    }
}

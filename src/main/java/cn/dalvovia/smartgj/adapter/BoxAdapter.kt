/*
 * Renders StatusBean.ContentBean entries as cards showing open status, serial number, open type,
 * lock count, location, district and contact. Card taps are reported by position to an
 * InterfaceBean.OnItemClick listener. onCreateViewHolder inflates item_box and saves the parent
 * context in mContext. onBindViewHolder dereferences that context for status colors and for
 * Utils.setTextLeft icons, so binding depends on a holder having been created first. The status
 * text itself chooses both the color and the left icon.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.StatusBean
import cn.dalvovia.smartgj.util.Utils

class BoxAdapter(var list: ArrayList<StatusBean.ContentBean>) : RecyclerView.Adapter<BoxAdapter.ViewHolder>() {
    private var mOnItemClick: InterfaceBean.OnItemClick? = null
    var mContext: Context? = null

    fun setOnItemClick(itemClick: InterfaceBean.OnItemClick) {
        this.mOnItemClick = itemClick
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // The outer ll_item layout carries the click, so the whole card is the tap target, and the
        // listener receives the position from bind time.
        holder!!.layout.setOnClickListener {
            if (mOnItemClick != null) {
                mOnItemClick!!.click(position)
            }
        }
        holder.mBoxStatus.text = list[position].openStatus

        // The count shown is lockSize, but only when doorList is non-null. When doorList is null
        // the card shows "0" whatever lockSize holds.
        if (list[position].doorList != null){
            holder.mTvLockNum.text = list[position].lockSize.toString()
        }else{
            holder.mTvLockNum.text = "0"
        }


        // "开启" gives red text with the locked icon on the left, and "关闭" gives text_blue text with
        // the closed-door icon. Any other value skips both branches, so neither color nor icon is
        // set on this bind.
        if (list[position].openStatus == "开启") {
            holder.mBoxStatus.setTextColor(mContext!!.resources.getColor(R.color.red))
            Utils.setTextLeft(holder.mBoxStatus, mContext, R.mipmap.icon_locker_locked)
        } else if (list[position].openStatus == "关闭") {
            holder.mBoxStatus.setTextColor(mContext!!.resources.getColor(R.color.text_blue))
            Utils.setTextLeft(holder.mBoxStatus, mContext, R.mipmap.icon_door_closed)
        }
        // The card's title line is the serial number, not a name field.
        holder.mBoxName.text = list[position].serialNo
        holder.mTvType.text = list[position].openType
        holder.mLockLocation.text = list[position].location
        holder.mDistrict.text = list[position].district.name
        holder.mLinkman.text = list[position].linkman.name
        holder.mLinkTel.text = list[position].linkman.tel
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BoxAdapter.ViewHolder {
        mContext = parent!!.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_box, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val layout: LinearLayout = mView.findViewById(R.id.ll_item)
        val mBoxStatus: TextView = mView.findViewById(R.id.tv_box_status)//车锁状态
        val mBoxName: TextView = mView.findViewById(R.id.tv_box_name)//车锁名称
        val mTvType: TextView = mView.findViewById(R.id.tv_box_type)//车锁类型
        val mTvLockNum: TextView = mView.findViewById(R.id.tv_lock_num)//车锁数量
        val mLockLocation: TextView = mView.findViewById(R.id.tv_location)//车锁地址
        val mLinkTel: TextView = mView.findViewById(R.id.tv_linkTel)//联系人电话
        val mDistrict: TextView = mView.findViewById(R.id.tv_district)//区属
        val mLinkman: TextView = mView.findViewById(R.id.tv_linkman)//联系人
    }

}

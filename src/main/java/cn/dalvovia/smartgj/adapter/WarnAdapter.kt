/*
 * Lists box alarm events, showing each event's note, its fault location (door name followed by
 * lock serial), its occurrence time and a checkbox taken from the event's checked flag. The mode
 * set by setType decides whether the checkbox is visible. The mode is also passed along with the
 * position to the click callback, so the receiver can tell a handling tap from a viewing tap. A
 * mode change reaches rows only when they are rebound.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.BoxEventBean

class WarnAdapter(var list: ArrayList<BoxEventBean.ContentBean>) : RecyclerView.Adapter<WarnAdapter.ViewHolder>() {


    /**
     * Starts at 0. Like any value other than 1, it hides the checkbox.
     */
    private var mType: Int = 0
    private var mOnItemClick: InterfaceBean.OnItemClickType? = null

    var mContext: Context? = null

    fun setType(type: Int) {
        mType = type
    }

    fun setOnItemClick(itemClick: InterfaceBean.OnItemClickType) {
        mOnItemClick = itemClick
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        if (mType == 1) {//模式 1:处理异常    2：查看
            holder!!.mCheckBox.visibility = View.VISIBLE
        } else {
            holder!!.mCheckBox.visibility = View.GONE

        }

        val contentBean: BoxEventBean.ContentBean = list[position]
        holder.mBoxName.text = contentBean.note
        // The adapter never writes checked back to the bean. A row click only reports the position
        // and the mode.
        holder.mCheckBox.isChecked = contentBean.checked
        // Door name and serial are joined without a separator: door "A" with serial "01" gives
        // "A01" after the label.
        holder.mBoxDoorNameSerial.text = "故障位置：" + contentBean.door.name + contentBean.lock.serialNo
        holder.mTime.text = contentBean.occurTime
        // The listener is on the whole row layout, and it passes the position captured at bind
        // time.
        holder.mLlnItem.setOnClickListener {
            if (mOnItemClick != null) {
                mOnItemClick!!.click(position, mType)
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        mContext = parent!!.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_warn_box, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mBoxName: TextView = mView.findViewById(R.id.tv_box_note)
        val mTime: TextView = mView.findViewById(R.id.tv_time)
        val mBoxDoorNameSerial: TextView = mView.findViewById(R.id.tv_doorName_serial)
        val mCheckBox: CheckBox = mView.findViewById(R.id.cb)
        val mLlnItem: RelativeLayout = mView.findViewById(R.id.item)

    }
}

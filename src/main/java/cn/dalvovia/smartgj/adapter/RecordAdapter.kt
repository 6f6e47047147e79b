/*
 * Binds lock open records to rows showing the account's name and phone, the open and close times,
 * and how long the lock stayed open. The duration comes from parsing both time strings with one
 * pattern, subtracting them and splitting the difference into hours, minutes and seconds. If
 * either time is missing, the row shows "异常" instead. Row taps report the bound position to the
 * OnItemClick set through setOnItemClick.
 */
package cn.dalvovia.smartgj.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.OpenRecordBean
import cn.dalvovia.smartgj.util.Utils

class RecordAdapter(private var bean : List<OpenRecordBean.ContentBean>) : RecyclerView.Adapter<RecordAdapter.ViewHolder>() {

    private var mOnItemClick: InterfaceBean.OnItemClick? = null

    fun setOnItemClick(itemClick: InterfaceBean.OnItemClick){
        mOnItemClick = itemClick
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView){
        val layout: LinearLayout = mView.findViewById(R.id.ll_item)
        val mTvName: TextView = mView.findViewById(R.id.tv_name)
        val mTvCloseTime: TextView = mView.findViewById(R.id.tv_close_time)
        val mTvLong: TextView = mView.findViewById(R.id.tv_long)
        val mTvTel: TextView = mView.findViewById(R.id.tv_tel)
        val mTvOpenTime: TextView = mView.findViewById(R.id.tv_open_time)
    }

    override fun getItemCount() = bean.size

    /**
     * Every record is expected to carry a non-null account, since its name and tel are read with
     * !!.
     */
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val contentBean = bean[position]
        holder!!.mTvName.text = contentBean.account!!.name
        holder.mTvTel.text = contentBean.account!!.tel
        holder.mTvOpenTime.text = contentBean.lockOpenTime
        holder.mTvCloseTime.text = contentBean.lockCloseTime
        // Parsing only happens when both times are non-empty, and the "异常" branch covers every
        // other case.
        if(!TextUtils.isEmpty(contentBean.lockOpenTime) && !TextUtils.isEmpty(contentBean.lockCloseTime)){
            // The parsed values are subtracted, and the divisors below treat the difference as
            // milliseconds.
            val open = Utils.getStringToDate(contentBean.lockOpenTime, "yyyy-MM-dd HH:mm:ss")
            val close = Utils.getStringToDate(contentBean.lockCloseTime, "yyyy-MM-dd HH:mm:ss")
            val gap = close - open
            // For example, a gap of 3725000 ms gives hour 1, then min 3725000/60000 − 60 = 2, then
            // s 3725 − 3600 − 120 = 5. Integer division drops the remainders at each step.
            val hour = gap / (60 * 60 * 1000)
            val min = gap / (60 * 1000) - hour * 60
            val s = gap / 1000 - hour * 60 * 60 - min * 60
            // When hours and minutes are zero only seconds are shown; hours are shown only for a
            // gap of an hour or more, e.g. 3900000 ms gives "1小时5分0秒".
            if(hour.toString() == "0" && min.toString() == "0"){
                holder.mTvLong.text = "${s}秒"
            }else{
                // With zero hours but some minutes, the hour part is left out, e.g. 125000 ms
                // gives "2分5秒".
                holder.mTvLong.text = (if (hour > 0) "${hour}小时" else "") + "$min" + "分" + s + "秒"
            }
        }else{
            holder.mTvLong.text = "异常"
        }

        holder.layout.setOnClickListener{
            // The position captured at bind time is reported, and taps are ignored until a
            // listener is set.
            mOnItemClick?.click(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_record, parent, false)
        return ViewHolder(view)
    }
}

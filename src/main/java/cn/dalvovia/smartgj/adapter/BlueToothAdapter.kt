/*
 * Lists scanned devices of the BLE library's BleDevice type as rows with an icon and the device
 * name, and reports row taps by position through the adapter's own OnItemClick interface.
 * onCreateViewHolder inflates item_bluethooth and keeps the parent context. onBindViewHolder picks
 * the icon from the device name and makes the whole row view the tap target.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.com.heaton.blelibrary.ble.BleDevice
import cn.dalvovia.smartgj.R

/**
 * mDevices is nullable but dereferenced with !! in getItemCount and onBindViewHolder, so it must be
 * set before the list is shown.
 */
class BlueToothAdapter(private var mDevices: ArrayList<BleDevice>?) : RecyclerView.Adapter<BlueToothAdapter.ViewHolder>() {
    private var mOnItemClick: OnItemClick? = null
    private var select: Int? = 0
    private var context: Context? = null

    fun setOnItemClick(itemClick: OnItemClick) {
        this.mOnItemClick = itemClick
    }


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        context = parent!!.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bluethooth, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.mDevices!!.size

    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        //蓝牙名
        val bleName = this.mDevices!![position].getBleName()

        // Names containing either substring get the locker image, and all others get the generic
        // Bluetooth image. contains is case-sensitive, so a name that differs only in letter case
        // falls into the generic branch.
        if (bleName.contains("AWLNT") || bleName.contains("ZALDERO")) {
            holder!!.mIvImg.setImageResource(R.mipmap.pic_locker_bluetooth)
        } else {
            holder!!.mIvImg.setImageResource(R.mipmap.pic_bluetooth)
        }

        //赋值
        holder.mTvName.text = bleName

        // The position is captured at bind time, so a tap reports the row's index from its last
        // bind.
        holder.itemView.setOnClickListener {
            if (mOnItemClick != null) {
                mOnItemClick?.click(position)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTvName: TextView = itemView.findViewById(R.id.tv_name)
        /**
         * Looked up but never set in onBindViewHolder, so it keeps the text its layout defines.
         */
        var mTvOpen: TextView = itemView.findViewById(R.id.tv_open)
        var mIvImg: ImageView = itemView.findViewById(R.id.iv_img)
    }

    /**
     * Declared as a fun interface so a Kotlin lambda can be passed straight to setOnItemClick,
     * e.g. setOnItemClick { pos -> ... }.
     */
    fun interface OnItemClick {
        fun click(position: Int)
    }
}

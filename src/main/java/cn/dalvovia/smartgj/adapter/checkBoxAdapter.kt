/*
 * Binds a list of door entries to check-box rows in a RecyclerView and passes row taps to a
 * registered listener. Each row shows the entry's name and checked flag, and a tap on the row's
 * container reports the bound position together with the type number stored by setType. The
 * listener and type are read when the tap happens, so setting them after binding still takes
 * effect.
 */
package cn.dalvovia.smartgj.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout

import cn.dalvovia.smartgj.InterfaceBean
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.bean.BoxDetailBean

class checkBoxAdapter(var list: List<BoxDetailBean.DoorListBean>) : RecyclerView.Adapter<checkBoxAdapter.ViewHolder>() {
    inner class ViewHolder(val mView: View ):RecyclerView.ViewHolder(mView){
        val mCheckBox: CheckBox = mView.findViewById(R.id.cb)
        val mLlnItem: LinearLayout = mView.findViewById(R.id.item)
    }

    var mContext: Context? = null
    override fun getItemCount(): Int {
        return list.size

    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // The holder is asserted non-null, so a null holder throws here; the check box state is
        // copied from the entry on each bind.
        holder!!.mCheckBox.isChecked = list[position].checked
        holder.mCheckBox.text = list[position].name
        // The listener is on the container rather than the check box, and the lambda keeps the
        // position from bind time.
        holder.mLlnItem.setOnClickListener {
            if (mOnItemClick != null) {
                mOnItemClick!!.click(position,mType)
            }
        }
    }

    private var mOnItemClick:InterfaceBean.OnItemClickType? =  null
    private var mType:Int = 0

    fun setType(type: Int) {
        mType = type
    }

    fun setOnItemClick(itemClick: InterfaceBean.OnItemClickType) {
        mOnItemClick = itemClick
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        mContext = parent!!.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_checkbox, parent, false)
        return ViewHolder(view)


    }
}

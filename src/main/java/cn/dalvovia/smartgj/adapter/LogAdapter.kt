/*
 * Renders a timeline of box events, one row per event, showing the event's display label, its
 * occurrence time and the account's name. onCreateViewHolder inflates item_log and stores the
 * parent's context in mContext. onBindViewHolder gives the first row a distinct dot and hides the
 * connector line under the last row. Tapping a row's phone icon passes that row's position and the
 * type 1 to the listener registered through setOnItemClick, if there is one.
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
import cn.dalvovia.smartgj.bean.BoxEventBean

class LogAdapter(var list: java.util.ArrayList<BoxEventBean.ContentBean>) : RecyclerView.Adapter<LogAdapter.ViewHolder>(){

    var mContext: Context? = null

    private var mOnItemClick: InterfaceBean.OnItemClickType? = null

    private var mType: Int = 0

    fun setType(type: Int) {
        mType = type
    }

    fun setOnItemClick(itemClick: InterfaceBean.OnItemClickType) {
        this.mOnItemClick = itemClick
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Holders are recycled, so both branches set the visibility explicitly. With three items,
        // only position 2 hides the line, and positions 0 and 1 show it.
        if(position == list.size-1){
            holder.mViewLine.visibility = View.GONE
        }else{
            holder.mViewLine.visibility = View.VISIBLE
        }
        // Only the top entry (position 0) gets dot02, and every later row gets dot01; both
        // branches are needed so a reused holder does not keep the wrong icon.
        if(position == 0){
            holder.mIvHead.setImageResource(R.mipmap.dot02)
        }else{
            holder.mIvHead.setImageResource(R.mipmap.dot01)
        }
        val bean = list[position]
        // Map event codes to display labels; unknown codes are shown as-is
        var logName = bean.event
        if(logName != null){
            when(logName){
                "OPENBOX" -> logName = "开箱"
                "OPENLOCK" -> logName = "开锁"
                "CLOSEBOX" -> logName = "关箱"
                "CLOSELOCK" -> logName = "关锁"
                "INSTALL" -> logName = "安装"
                "REPAIR" -> logName = "维修"
                "POLLING" -> logName = "巡检"
                "WARNING" -> logName = "告警"
                "BINDING" -> logName = "绑定锁"
                "UNBINDING" -> logName = "解绑锁"
            }
        }
        holder.mLogName.text = logName
        holder.mTime.text = bean.occurTime
        // bean.account is read without a null check, so every event bound here must carry an
        // account.
        holder.mTvName.text = bean.account.name
        // The listener captures the position passed to this bind call, so the callback reports the
        // index the row had when it was bound.
        holder.mIvTel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (mOnItemClick != null) {
                    // From this adapter the second argument is always 1; the position indexes into
                    // list.
                    mOnItemClick!!.click(position, 1)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_log, parent, false)
        return ViewHolder(view)
    }

    /**
     * All views are looked up once in init, so each bind only assigns values and does not search
     * the layout again.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView){
        val mLlnItem: LinearLayout
        val mIvHead: ImageView
        val mIvTel: ImageView
        val mTime: TextView
        val mTvName: TextView
        val mViewLine: View
        val mLogName: TextView

        init {
            mLlnItem = mView.findViewById(R.id.item)
            mIvHead = mView.findViewById(R.id.iv_head)
            mIvTel = mView.findViewById(R.id.iv_tel)
            mTime = mView.findViewById(R.id.tv_time)
            mViewLine = mView.findViewById(R.id.view)
            mLogName = mView.findViewById(R.id.tv_log_name)
            mTvName = mView.findViewById(R.id.tv_name)
        }

    }
}

/*
 * Shows photo paths as circular, centre-cropped thumbnails loaded with Glide, in one of two modes
 * chosen by pic. In picking mode each path is loaded as given and shows a delete icon, and while
 * fewer than 10 photos exist one extra trailing slot shows an add-photo image. Otherwise each path
 * is appended to the server's download address and the delete icon is hidden. Tapping a thumbnail
 * opens a full-screen dialog with a zoomable PhotoView of the same path, closed by tapping the
 * photo. Add and delete taps are passed on as positions to the listeners registered through the
 * two setters.
 */
package cn.dalvovia.smartgj.adapter

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.dalvovia.smartgj.R
import cn.dalvovia.smartgj.util.GlideCircleTransform
import cn.dalvovia.smartgj.util.Logger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher

class PhotoAdapter(private val context: Context, private val list: List<String>, private val pic: Boolean) : RecyclerView.Adapter<PhotoAdapter.ViewHolder>() {

    private var layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private lateinit var mContext: Context

    private var mOnItemClickListeners: OnItemClickListeners? = null
    private var mOnImageRemoveListerner: OnImageRemoveListerner? = null

    fun setOnItemClickListeners(onItemClickListeners: OnItemClickListeners) {
        mOnItemClickListeners = onItemClickListeners
    }

    fun setOnImageRemoveListerner(onImageRemoveListerner: OnImageRemoveListerner) {
        mOnImageRemoveListerner = onImageRemoveListerner
    }

    /**
     * Every position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Kept from the parent for inflation, while Glide and the dialog use the constructor's
        // context.
        mContext = parent.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.photo_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions below list.size are photos, and position == list.size is the add slot.
        if (position < list.size) {
            var path = list[position]
            if (pic)
                holder.mDelect.visibility = View.VISIBLE
            else{
                // For example, path "a.jpg" becomes API_SERVER + "/download/a.jpg", and the dialog
                // opens that same full address.
                path = Logger.API_SERVER + "/download/" + path
                holder.mDelect.visibility = View.GONE
            }
            Logger.e("adapter", path)
            Glide.with(context)
                    .load(path)
                    .transform(CenterCrop(context), GlideCircleTransform(context))
                    .into(holder.mPhotoIv)
            holder.mPhotoIv.setOnClickListener {
                creatDialog(path)
            }
        } else if (list.size != 10) {
            holder.mDelect.visibility = View.GONE
            if (pic){
                holder.mPhotoIv.setImageResource(R.mipmap.takephoto)
                holder.mPhotoIv.setOnClickListener {
                    if (mOnItemClickListeners != null)
                        mOnItemClickListeners!!.onclick(position)
                }
            }
        }
        // Attached for every position and reports the bound position, so mOnImageRemoveListerner
        // must be set before any delete icon can be tapped.
        holder.mDelect.setOnClickListener {
            mOnImageRemoveListerner!!.onImagerRemove(position)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // In picking mode an extra slot holds the add-photo button until 10 photos are chosen
    override fun getItemCount(): Int {
        return if (!pic)
            list.size
        else
            if (list.size == 10) list.size else list.size + 1
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mPhotoIv: ImageView = itemView.findViewById(R.id.photo_iv)
        var mDelect: ImageView = itemView.findViewById(R.id.delect)
    }


    private fun creatDialog(photoPath: String) {
        // A no-title theme, so the photo fills the screen.
        val dialog = Dialog(context, android.R.style.Theme_NoTitleBar_OverlayActionModes)
        dialog.setContentView(R.layout.dialog_photo)
        val photo = dialog.findViewById<PhotoView>(R.id.dialog_photo)
        Logger.e("adapter_big", photoPath)
        Glide.with(context)
                .load(photoPath)
                .into(photo)
        photo.setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener {
            override fun onPhotoTap(view: View?, x: Float, y: Float) {
                // The image is cleared from the view before the dialog closes.
                photo.setImageBitmap(null)
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    interface OnItemClickListeners {
        fun onclick(position: Int)
    }

    interface OnImageRemoveListerner {
        fun onImagerRemove(position: Int)
    }
}

/*
 * Shows server-stored photos as circular thumbnails and, when pic is true, adds one trailing
 * add-photo slot. getItemCount decides whether that slot exists. onBindViewHolder turns each
 * stored path into a download URL loaded with Glide. A tap on the slot goes to
 * OnItemClickListeners, while a tap on a photo opens a full-screen zoomable dialog. Listeners are
 * optional and are only reached if they were set before the tap.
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

/**
 * The list holds server-side paths, not full URLs, and pic switches the add slot on.
 */
class ConductPhotoAdapter(private val context: Context, private val list: MutableList<String>,private val pic:Boolean) : RecyclerView.Adapter<ConductPhotoAdapter.ViewHolder>() {
    private lateinit var mContext: Context
    private var layoutInflater = LayoutInflater.from(context)
    private var mOnItemClickListeners: OnItemClickListeners? = null
    private var mOnImageRemoveListerner: OnImageRemoveListerner? = null

    interface OnItemClickListeners {
        fun onclick(position: Int)
    }
    fun setOnItemClickListeners(onItemClickListeners: OnItemClickListeners) {
        this.mOnItemClickListeners = onItemClickListeners
    }

    interface OnImageRemoveListerner {
        fun onImagerRemove(position: Int)
    }
    fun setOnImageRemoveListerner(onImageRemoveListerner: OnImageRemoveListerner) {
        this.mOnImageRemoveListerner = onImageRemoveListerner
    }
    /**
     * Returning the position gives every row its own view type. A holder is therefore only reused
     * at the same position, so the add slot never takes on a photo's state.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.photo_layout, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mPhotoIv = itemView.findViewById<ImageView>(R.id.photo_iv)
        var mDelect = itemView.findViewById<ImageView>(R.id.delect)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With pic true the slot after the last photo is the add-photo button, as in PhotoAdapter.
        if (position == list.size) {
            holder.mPhotoIv.setImageResource(R.mipmap.takephoto)
            holder.mPhotoIv.setOnClickListener { mOnItemClickListeners?.onclick(position) }
            return
        }
        val path = list[position]
            // Each path is appended to the server's download route, so path "a.jpg" becomes
            // API_SERVER + "/download/a.jpg". The same url feeds both the thumbnail and the
            // dialog.
            val url = Logger.API_SERVER + "/download/" + path
            Logger.e("fromJson",url)
            // The delete badge is hidden on every photo.
            holder.mDelect.visibility= View.GONE

            Logger.e("adapter", url)

            // CenterCrop fills the view first, then the circle transform cuts the cropped bitmap
            // round.
            Glide.with(context)
                    .load(url)
                    .transform(CenterCrop(context), GlideCircleTransform(context))
                    .into(holder.mPhotoIv)
        holder.mPhotoIv.setOnClickListener {
            creatDialog(url)
        }


    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getItemCount(): Int {
        // With pic true, 3 photos give 4 rows, and position 3 becomes the add slot. At 10 photos
        // no slot is added. With pic false the count is just the list size, so the slot branch in
        // onBindViewHolder is not reached.
        return if (!pic)
            list.size
        else if (list.size==10)
            list.size else list.size+1
    }

    private fun creatDialog(photoPath: String) {
        // Uses a full-screen theme with no title bar, so the photo covers the screen.
        val dialog = Dialog(context, android.R.style.Theme_NoTitleBar_OverlayActionModes)
        dialog.setContentView(R.layout.dialog_photo)
        val photo = dialog.findViewById<PhotoView>(R.id.dialog_photo)

        Logger.e("adapter_big", photoPath)

        Glide.with(context).load(photoPath).into(photo)
        // A tap anywhere on the photo clears the bitmap before the dialog closes.
        photo.setOnPhotoTapListener { _, _, _ ->
            photo.setImageBitmap(null)
            dialog.dismiss()
        }
        dialog.show()
    }
}

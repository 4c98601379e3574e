/*
 * Binds ring records to list rows showing title, singer, a rounded cover and a play-state icon,
 * and reports taps to two optional listeners: one receives the record, the other only the row
 * position. A tap anywhere on the row counts as a play tap. A tap on the set view goes through the
 * activity's invokeCallback before either listener is called. Both listeners may be set at once,
 * and each of them receives every tap.
 */
package com.mellelix.adapter

import android.app.Activity
import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ringdata.model.RingResponse
import com.xy.callshow.variety.R
import app.image.common.ImageLoader
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.common.click
import app.common.invokeCallback

class RingListAdapter(val activity: Activity) : BaseQuickAdapter<RingResponse.Data, BaseViewHolder>(R.layout.item_ring2) {

    var listener: ItemListener? = null
    private var itemListener: OnItemListener? = null

    fun setOnItemListener(listener: OnItemListener?) {
        itemListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: RingResponse.Data) {
        // An empty title or singer clears the recycled row's text.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_title, item.title)
        } else {
            holder.setText(R.id.tv_title, "")
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_desc, item.singer)
        } else {
            holder.setText(R.id.tv_desc, "")
        }
        // cover image view of the list item
        val imgView = holder.getView<ImageView>(R.id.iv_cover)
        if (!TextUtils.isEmpty(item.imgurl)) {
            val request = ImageLoader.get().load(item.imgurl)
            request.transform(RoundedCorners(12))
            request.into(imgView)
        } else {
            // Clearing the view keeps a recycled row from showing the previous record's cover when
            // this record has no image URL.
            ImageLoader.get().clear(imgView)
        }

        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play, R.mipmap.main_stop_music_ic)
        } else {
            holder.setImageResource(R.id.iv_play, R.mipmap.main_play_music_ic)
        }
        holder.itemView.setOnClickListener {
            listener?.onPlayClick(holder.adapterPosition,item)
            itemListener?.onPlayClick(holder.adapterPosition)
        }
        holder.itemView.findViewById<ImageView>(R.id.tv_set).click {
            // With no listener set, the tap is dropped and invokeCallback is never called.
            if (listener != null || itemListener != null) {
                activity.invokeCallback {
                    listener?.onSetClick(item)
                    // The position is read when the callback runs, not when the row was bound.
                    itemListener?.onSetClick(holder.adapterPosition)
                }
            }
        }
    }

    interface ItemListener{
        fun onPlayClick(position: Int, data: RingResponse.Data)
        fun onSetClick(data: RingResponse.Data)
    }

    // Callbacks by row position, for screens that keep the rows in their own list.
    interface OnItemListener {
        fun onPlayClick(position: Int)
        fun onSetClick(position: Int)
    }

}

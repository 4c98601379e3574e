/*
 * Binds ringtone rows: title and singer text, a rounded cover image loaded through ImageLoader,
 * and a play or pause icon chosen by the item's isPlaying flag. Taps leave the adapter through one
 * optional listener set by setListener. A tap on the whole row calls onItemAction with the
 * holder's adapter position and the item, while a tap on the set icon calls onItemSelect with the
 * item alone. The adapter keeps no playback state of its own, so the icon changes only when the
 * item's flag changes and the row is bound again.
 */
package com.ui.adapter

import android.app.Activity
import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ringdata.model.RingResponse
import com.xy.callshow.variety.R
import app.common.click
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.image.common.ImageLoader

class RingtoneAdapter(val activity: Activity) : BaseQuickAdapter<RingResponse.Data, BaseViewHolder>(R.layout.item_ringtone) {

    interface Listener {
        fun onItemAction(position: Int, item: RingResponse.Data)
        fun onItemSelect(item: RingResponse.Data)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: RingResponse.Data) {
        // Empty title or singer clears the recycled holder's previous text.
        if (!TextUtils.isEmpty(item.title)) {
            holder.setText(R.id.tv_title, item.title)
        } else {
            holder.setText(R.id.tv_title, "")
        }
        if (!TextUtils.isEmpty(item.singer)) {
            holder.setText(R.id.tv_des, item.singer)
        } else {
            holder.setText(R.id.tv_des, "")
        }
        val iv = holder.getView<ImageView>(R.id.iv_cover)
        // Without an image URL no load starts, and an earlier row's picture is cleared.
        if (!TextUtils.isEmpty(item.imgurl)) {
            ImageLoader
                .get()
                .load(item.imgurl)
                .apply {
                    // RoundedCorners takes its radius in pixels, so the cover corners are rounded
                    // by 12 px.
                    transform(RoundedCorners(12))
                    into(iv)
                }
        } else {
            ImageLoader.get().clear(iv)
        }



        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_set, R.mipmap.ic_ring_pause)
        } else {
            holder.setImageResource(R.id.iv_set, R.mipmap.ic_ring_play)
        }

        // Listeners are set again on each bind, so they capture the current item. The position is
        // read when the row is tapped, not when it is bound.
        holder.itemView.setOnClickListener {
            if (null != listener) {
                listener!!.onItemAction(holder.adapterPosition, item)
            }
        }
        val ivSet = holder.itemView.findViewById<ImageView>(R.id.tv_set)

        // The select callback runs through click, so it fires only on the path that
        // helper allows.
        ivSet.click {// 设置

            if (null != listener) {
                listener!!.onItemSelect(item)
            }
        }
    }
}

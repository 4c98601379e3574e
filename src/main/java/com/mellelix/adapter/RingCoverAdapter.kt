/*
 * Binds ring records to cover-style rows. Each row loads the record's image with 12-pixel rounded
 * corners when its URL is non-empty, and shows a stop or play icon according to the record's
 * playing flag. Play and set taps go to an optional listener. The listener is read at tap time, so
 * it can be set or replaced after rows are bound.
 */
package com.mellelix.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ringdata.model.RingResponse
import com.xy.callshow.variety.R
import app.image.common.ImageLoader
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.common.click

class RingCoverAdapter : BaseQuickAdapter<RingResponse.Data, BaseViewHolder>(R.layout.item_ring3) {

    var listener: ItemListener? = null

    override fun convert(holder: BaseViewHolder, item: RingResponse.Data) {
        val imgView = holder.getView<ImageView>(R.id.imgView)
        if (!TextUtils.isEmpty(item.imgurl)) {
            val request = ImageLoader.get().load(item.imgurl)
            request.transform(RoundedCorners(12))
            request.into(imgView)
        }

        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play, R.mipmap.main_stop_music_bg_ic)
        } else {
            holder.setImageResource(R.id.iv_play, R.mipmap.main_play_music_bg_ic)
        }

        // The position is read when the icon is tapped, not when the row is bound, so it follows
        // rows that have moved since binding.
        holder.itemView.findViewById<ImageView>(R.id.iv_play).click {
            listener?.onPlayClick(holder.adapterPosition,item)
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_set).click {
            listener?.onSetClick(item)
        }
    }

    interface ItemListener{
        fun onPlayClick(position: Int, data: RingResponse.Data?)
        fun onSetClick(data: RingResponse.Data?)
    }

}

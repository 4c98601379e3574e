/*
 * Binds RingResponse.Data items to item_call_show rows: a cover image with 12-pixel rounded
 * corners, a play or pause icon chosen from each item's isPlaying flag, and play and set buttons
 * whose taps go to the public listener. The adapter keeps no playback state itself, so the icon
 * changes only when a row is bound again after isPlaying changes.
 */
package com.telvetia.cbvnfg

import android.text.TextUtils
import android.widget.ImageView
import app.image.common.ImageLoader
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.common.click
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ringdata.model.RingResponse
import com.xy.callshow.variety.R

class CallShowAdapter : BaseQuickAdapter<RingResponse.Data, BaseViewHolder>(R.layout.item_call_show) {
    var listener: PlayClickListener? = null

    interface PlayClickListener {
        fun onPlayClick(position: Int, item: RingResponse.Data?)
        fun onSetClick(item: RingResponse.Data?)
    }

    override fun convert(holder: BaseViewHolder, item: RingResponse.Data) {
        val view = holder.getView<ImageView>(R.id.iv_cover)
        // An empty imgurl skips loading and clears a recycled row's previous cover.
        if (!TextUtils.isEmpty(item.imgurl)) {
            val request = ImageLoader.loadUrl(item.imgurl)
            request.transform(RoundedCorners(12))
            request.into(view)
        } else {
            ImageLoader.get().clear(view)
        }
        if (item.isPlaying) {
            holder.setImageResource(R.id.iv_play, R.mipmap.ic_video_pause)
        } else {
            holder.setImageResource(R.id.iv_play, R.mipmap.ic_video_play)
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_play).click {
            // adapterPosition is read at tap time, not bind time, so it gives the row's current
            // position, which can be RecyclerView.NO_POSITION (-1) while the row is being removed.
            listener?.onPlayClick(holder.adapterPosition, item)
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_set).click {
            listener?.onSetClick(item)
        }
    }
}

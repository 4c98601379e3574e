/*
 * Binds each SongCategory to a grid row with its picture and name, and forwards taps to one
 * optional listener.
 */
package com.evnelia.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.music.model.SongCategory
import com.xy.callshow.variety.R

/**
 * Grid of the song categories: each shows its picture and name; a tap reports the category.
 */
class RingtoneAdapter : BaseQuickAdapter<SongCategory, BaseViewHolder>(R.layout.item_music_classify) {

    interface RingClickListener {
        fun onClick(video: SongCategory)
    }

    private var listener: RingClickListener? = null

    /**
     * Passing null stops tap reports; taps then do nothing.
     */
    fun setListener(listener: RingClickListener?) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: SongCategory) {
        holder.setImageResource(R.id.iv_classify, item.image)
        holder.setText(R.id.tv_classify_name, item.name)
        // Set at each bind, so a recycled row reports the item it shows now.
        holder.itemView.setOnClickListener { listener?.onClick(item) }
    }
}

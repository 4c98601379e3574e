package com.midetia.ggddfc.werfsz

import app.data.core.model.StyleItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.variety.R

/**
 * Binds the call styles of CallStyleActivity: the preview picture, and the check icon for the chosen one.
 */
class CallStyleAdapter : BaseQuickAdapter<StyleItem, BaseViewHolder>(R.layout.item_call_style) {
    /**
     * Icons follow isSelected only at bind time, so changed flags show only after the list is
     * redrawn.
     */
    override fun convert(holder: BaseViewHolder, item: StyleItem) {
        holder.setImageResource(R.id.iv_style_preview, item.image)
        holder.setImageResource(R.id.iv_style_check, if (item.isSelected) R.mipmap.ic_checked else R.mipmap.ic_check)
    }
}

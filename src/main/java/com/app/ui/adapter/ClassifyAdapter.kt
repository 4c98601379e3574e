/*
 * Binds each DustbinItem's content text into an item_dustbin_note row through BaseQuickAdapter.
 * The divider is left visible only on the row at adapter position 0 and is hidden on every other
 * row.
 */
package com.app.ui.adapter

import android.content.Context
import app.dustbin.DustbinItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.variety.R

class ClassifyAdapter(mcontext: Context) :
    BaseQuickAdapter<DustbinItem, BaseViewHolder>(R.layout.item_dustbin_note) {
    override fun convert(holder: BaseViewHolder, item: DustbinItem) {
        holder.setText(R.id.tv_item_dustbin_name, item.content)
        // setGone(id, false) keeps the view visible, so only the first row shows view_divider.
        if (holder.adapterPosition == 0) {
            holder.setGone(R.id.view_divider, false)
        } else {
            holder.setGone(R.id.view_divider, true)
        }
    }
}

package com.telderix.app.fragment

import app.ui.widget.dialog.ConfirmDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.variety.R

/**
 * Binds the timed call's delay options; the check icon mirrors each option's checked flag.
 */
class TimeItemAdapter : BaseQuickAdapter<ConfirmDialog, BaseViewHolder>(R.layout.item_before_call_test) {
    override fun convert(holder: BaseViewHolder, item: ConfirmDialog) {
        // E.g. minutes 5 shows "5分钟后".
        holder.setText(R.id.text_time, "${item.minutes}分钟后")
        holder.setImageResource(R.id.iv_check, if (item.checked) R.mipmap.ic_checked else R.mipmap.ic_check)
    }
}

/*
 * Binds each DelayBean to a row that shows its time with an "s后" suffix and a checked or unchecked
 * icon from isCheck; for example, time 5 shows "5s后".
 */
package com.telvetia.cbvnfg

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ffcvcd.uygjfc.DelayBean
import com.xy.callshow.variety.R

class DelayTimeAdapter : BaseQuickAdapter<DelayBean, BaseViewHolder>(R.layout.item_before_call_test) {
    override fun convert(holder: BaseViewHolder, item: DelayBean) {
        holder.setText(R.id.text_time, "${item.time}s后")
        if (item.isCheck) {
            holder.setImageResource(R.id.iv_check, R.mipmap.ic_checked)
        } else {
            holder.setImageResource(R.id.iv_check, R.mipmap.ic_check)
        }
    }
}

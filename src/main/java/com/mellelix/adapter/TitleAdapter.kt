/*
 * Shows each string in the list as the title text of one row.
 */
package com.mellelix.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.variety.R

class TitleAdapter :  BaseQuickAdapter<String, BaseViewHolder>(R.layout.varity_item) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_title, item)
    }

}

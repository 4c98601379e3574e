package com.ui.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.bean.ColumnResponse
import com.xy.callshow.variety.R

class ColumnAdapter : BaseQuickAdapter<ColumnResponse.DataDTO.ColsDTO, BaseViewHolder>(R.layout.item_column) {

    override fun convert(holder: BaseViewHolder, item: ColumnResponse.DataDTO.ColsDTO) {
        // A column with an empty name shows no text and no marker, whatever the recycled holder
        // last showed.
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.tv_column_name, item.name)

            if (item.isSelected) {
                holder.setVisible(R.id.tv_select, true)
            } else {
                // Both branches are needed because holders are recycled; a marker shown for an
                // earlier selected row would otherwise stay visible.
                holder.setGone(R.id.tv_select, true)
            }
        } else {
            holder.setText(R.id.tv_column_name, "")
            holder.setGone(R.id.tv_select, true)
        }
    }
}

/*
 * Binds filter column rows by showing the column name and marking the selected one with the
 * text_7BA842 colour and a visible check mark. Unselected named rows get text_484848 with the
 * check hidden. Each branch sets both the text and the check, so a recycled row never keeps the
 * previous item's state.
 */
package com.weldelix.home.ui

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.variety.R
import com.data.bean.ColumnResponse

class VideoFilterAdapter internal constructor() :
    BaseQuickAdapter<ColumnResponse.DataDTO.ColsDTO, BaseViewHolder>(R.layout.content_video_filter) {
    public override fun convert(holder: BaseViewHolder, item: ColumnResponse.DataDTO.ColsDTO) {
        // Items with an empty name show no text and no check mark, whatever the recycled row
        // showed before.
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.content_video, item.name)
            val image = holder.getView<ImageView>(R.id.iv_check)
            if (item.isSelected) {
                holder.setTextColor(R.id.content_video, context.resources.getColor(R.color.text_7BA842))
                image.visibility = View.VISIBLE
            } else {
                holder.setTextColor(R.id.content_video, context.resources.getColor(R.color.text_484848))
                // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does
                // not shift when selection changes.
                image.visibility = View.INVISIBLE
            }
        } else {
            holder.setText(R.id.content_video, "")
            holder.getView<ImageView>(R.id.iv_check).visibility = View.INVISIBLE
        }
    }
}

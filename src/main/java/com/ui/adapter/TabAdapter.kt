/*
 * Draws a tab strip from column items. A selected column gets 18sp bold text in the selected color
 * and a visible underline. Any other column gets 14sp regular text in the normal color, and its
 * underline is gone. Selection comes only from the item's isSelected flag.
 */
package com.ui.adapter

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.bean.ColumnResponse
import com.xy.callshow.variety.R

class TabAdapter : BaseQuickAdapter<ColumnResponse.DataDTO.ColsDTO, BaseViewHolder>(R.layout.item_tab){

    override fun convert(holder: BaseViewHolder, item: ColumnResponse.DataDTO.ColsDTO) {
        // A column with an empty name is skipped entirely, so the row's views keep whatever an
        // earlier bind set on them.
        if (TextUtils.isEmpty(item.name).not()){
            holder.setText(R.id.tv_tab,item.name)
            val line = holder.getView<ImageView>(R.id.line)
            if (item.isSelected){
                holder.getView<TextView>(R.id.tv_tab).setTextSize(18f)
                holder.getView<TextView>(R.id.tv_tab).typeface = Typeface.DEFAULT_BOLD
                holder.setTextColor(R.id.tv_tab,context.resources.getColor(R.color.tab_text_selected))
                line.visibility = View.VISIBLE
            }else{
                holder.getView<TextView>(R.id.tv_tab).setTextSize(14f)
                holder.getView<TextView>(R.id.tv_tab).typeface = Typeface.DEFAULT
                holder.setTextColor(R.id.tv_tab,context.resources.getColor(R.color.tab_text_normal))
                line.visibility = View.GONE
            }
        }
    }
}

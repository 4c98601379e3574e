/*
 * Shows each option's image resource and marks the checked option by making its selection view
 * visible. Which option is marked comes only from the item's isCheck flag.
 */
package com.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.bean.ImageOption
import com.xy.callshow.variety.R

class ImageOptionAdapter : BaseQuickAdapter<ImageOption, BaseViewHolder>(R.layout.item_image_option) {

    override fun convert(holder: BaseViewHolder, item: ImageOption) {
        holder.setImageResource(R.id.radio, item.resource)
        if(item.isCheck){
            holder.setVisible(R.id.viewselected,true)
        }else{
            holder.setVisible(R.id.viewselected,false)
        }

    }
}

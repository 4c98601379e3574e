/*
 * Shows each history string in a row and passes taps on the row's delete icon to one optional
 * listener, set through setListener, along with that row's string. With no listener set, the tap
 * does nothing.
 */
package com.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.variety.R
import app.common.click

class DeletableItemAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_search_history) {

    interface Listener {
        fun onDelete(item: String)
    }


    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_history, item)
        val ivDelete = holder.itemView.findViewById<ImageView>(R.id.iv_delete)
        ivDelete.run {
            // The handler is attached again on each convert, so the callback carries the string of
            // the item the row currently shows.
            this.click {
                listener?.onDelete(item)
            }
        }
    }

}

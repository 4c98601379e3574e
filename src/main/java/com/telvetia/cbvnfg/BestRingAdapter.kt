/*
 * Binds each RingBean to an item_best_ring row, showing its name and avatar image, and sends taps
 * on the row's iv_best_ring icon to one optional RingClickListener set through
 * setRingClickListener. When no listener is set, taps do nothing.
 */
package com.telvetia.cbvnfg

import android.text.TextUtils
import android.widget.ImageView
import app.image.common.ImageLoader
import app.common.click
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ffcvcd.uygjfc.RingBean
import com.xy.callshow.variety.R

class BestRingAdapter : BaseQuickAdapter<RingBean, BaseViewHolder>(R.layout.item_best_ring) {
    private var listener: RingClickListener? = null

    interface RingClickListener {
        fun onClick(item: RingBean?)
    }

    fun setRingClickListener(listener: RingClickListener?) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: RingBean) {
        if (!TextUtils.isEmpty(item.name)) {
            holder.setText(R.id.text_title, item.name)
            val view = holder.getView<ImageView>(R.id.avatar)
            // This runs only when name is non-empty, and then detimg must be non-null or the !!
            // throws.
            ImageLoader.loadResource(item.detimg!!).into(view)
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_best_ring).click {
            listener?.onClick(item)
        }
    }
}

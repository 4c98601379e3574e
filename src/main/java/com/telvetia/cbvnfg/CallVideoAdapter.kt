package com.telvetia.cbvnfg

import android.text.TextUtils
import android.widget.ImageView
import app.search.history.SpUtils
import app.image.common.ImageLoader
import app.callshow.phone.DefaultDialerChecker
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import lib.download.core.CacheManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.bean.VideoListResponse
import com.xy.callshow.variety.R

class CallVideoAdapter : BaseQuickAdapter<VideoListResponse.DataDTO, BaseViewHolder>(R.layout.item_fast_reply) {
    override fun convert(holder: BaseViewHolder, item: VideoListResponse.DataDTO) {
        val view = holder.getView<ImageView>(R.id.iv)
        if (!TextUtils.isEmpty(item.pvurl)) {
            val request = ImageLoader.loadUrl(item.pvurl)
            // The preview is loaded only for a non-empty pvurl, with RoundedCorners(12) applied
            // before into().
            request.transform(RoundedCorners(12))
            request.into(view)
        }
        if (!TextUtils.isEmpty(item.nm)) holder.setText(R.id.vip_text_title, item.nm)
        // Checked on every bind, so losing the default dialer role is acted on as soon as rows
        // redraw.
        val activityDialog = DefaultDialerChecker.isDefaultDialer(context)
        // Without the default dialer role the stored video is cleared
        if (!activityDialog) SpUtils.put("CallPhoneVideo", "")
        // Tag the item whose video is the stored one
        if (CacheManager.toPath(item.url) == SpUtils.getString("CallPhoneVideo")) {
            // Visibility is set in both branches because recycled rows keep the previous item's
            // tag state.
            holder.setVisible(R.id.vip_tag, true)
        } else {
            holder.setVisible(R.id.vip_tag, false)
        }
    }
}

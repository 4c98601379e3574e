/*
 * Binds each local video row by loading the system mini thumbnail with rounded corners, writing
 * the duration as minutes and seconds, and showing a marker when the row's content URI equals the
 * value stored under "CallPhoneVideo". The stored value is blanked on every bind while the app is
 * not the default dialer, so the comparison then runs against that cleared value.
 */
package com.weldelix.home.ui

import android.provider.MediaStore
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xy.callshow.variety.R
import com.data.bean.LocalVideo
import app.callshow.phone.DefaultDialerChecker
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.search.history.SpUtils

class LocalVideoAdapter internal constructor() :
    BaseQuickAdapter<LocalVideo, BaseViewHolder>(R.layout.content_video) {
    public override fun convert(holder: BaseViewHolder, item: LocalVideo) {
        // Rows without a content URI skip the thumbnail lookup, which uses item.id, and leave the
        // image view untouched.
        if (item.contentUri != null) {
            val thumb = MediaStore.Video.Thumbnails.getThumbnail(
                context.contentResolver, item.id,
                MediaStore.Video.Thumbnails.MINI_KIND, null
            )
            // With no thumbnail the recycled row's old image is cleared.
            if (thumb != null) {
                Glide.with(context).load(thumb).transform(RoundedCorners(12)).into(holder.getView<ImageView>(R.id.iv_thumb))
            } else {
                Glide.with(context).clear(holder.getView<ImageView>(R.id.iv_thumb))
            }
        }
        // Minutes and seconds: a duration of 75000 ms is shown as "01:15", and 5000 ms as "00:05".
        val seconds = item.duration / 1000 % 60
        // Minutes are not wrapped into hours, so 3725000 ms gives 62 minutes and 5 seconds, shown
        // as "62:05".
        val minutes = String.format("%02d", item.duration / 60000)
        // Only the minutes go through the format, so a single-digit seconds value gets its leading
        // zero here by hand.
        if (seconds < 10) {
            holder.setText(R.id.tv_long_time, "$minutes:0" + seconds)
        } else {
            holder.setText(R.id.tv_long_time, "$minutes:" + seconds)
        }
        // 非默认拨号应用时清空已保存的来电视频
        if (!DefaultDialerChecker.isDefaultDialer(context)) {
            SpUtils.put("CallPhoneVideo", "")
        }
        // 标记当前保存的来电视频
        if (item.contentUri.toString() == SpUtils.getString("CallPhoneVideo")) {
            holder.setVisible(R.id.iv_tab, true)
        } else {
            holder.setVisible(R.id.iv_tab, false)
        }
    }
}

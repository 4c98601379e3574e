/*
 * Binds local video rows: a rounded thumbnail fetched from MediaStore by the item's id, an mm:ss
 * duration label and a selection marker. The marker shows when the item's content URI, as a
 * string, equals the value stored under CallPhoneVideo in SpUtils. When the app is not the default
 * dialer, that stored value is first reset to an empty string, and this check runs on every bind.
 */
package com.ui.adapter

import android.provider.MediaStore
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.bean.LocalVideo
import com.xy.callshow.variety.R
import app.callshow.phone.DefaultDialerChecker
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.search.history.SpUtils

class VideoAdapter : BaseQuickAdapter<LocalVideo, BaseViewHolder>(R.layout.item_local_video) {

    override fun convert(holder: BaseViewHolder, item: LocalVideo) {


        if (item.contentUri != null) {
            // The thumbnail is requested synchronously while the row is bound, looked up by media
            // id at the MINI_KIND size.
            var thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
                context.contentResolver,
                item.id,
                MediaStore.Video.Thumbnails.MINI_KIND,
                null
            )

            // When no thumbnail comes back, the recycled view's previous image is cleared.
            if(thumbnail!=null) {
                Glide.with(context).load(thumbnail)
                    .transform(
                        RoundedCorners(
                            12
                        )
                    )
                    .into(holder.getView<ImageView>(R.id.iv_thumb))
            } else {
                Glide.with(context).clear(holder.getView<ImageView>(R.id.iv_thumb))
            }
        }


        val duration = item.duration
        // Minutes and seconds, two digits each; 75000 ms shows as "01:15".
        val seconds =  duration / 1000 % 60
        val minutes = String.format("%02d", duration / 60000)

        // Minutes are zero-padded by the format call, but seconds are padded by hand: 65000 ms
        // gives 5 seconds, so the label reads "01:05".
        if(seconds<10){
            holder.setText(R.id.tv_title, minutes+":"+"0"+seconds)
        }else{
            holder.setText(R.id.tv_title, minutes+":"+seconds)
        }


        if (!DefaultDialerChecker.isDefaultDialer(context)) {
            SpUtils.put("CallPhoneVideo","")
        }

        if(item.contentUri.toString() == SpUtils.getString("CallPhoneVideo")){
            holder.setVisible(R.id.viewselected,true)
        }else{
            holder.setVisible(R.id.viewselected,false)
        }
    }
}

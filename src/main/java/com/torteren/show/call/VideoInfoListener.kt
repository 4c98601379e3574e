/*
 * Makes the call screen's VideoView background transparent once the first video frame renders, and
 * reports every info event as handled.
 */
package com.torteren.show.call

import android.graphics.Color
import android.media.MediaPlayer
import android.widget.VideoView
import com.xy.callshow.variety.R

class VideoInfoListener(val activity: InCallActivity) : MediaPlayer.OnInfoListener {
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            activity.findViewById<VideoView>(R.id.videoView).setBackgroundColor(Color.TRANSPARENT)
        }
        return true
    }
}

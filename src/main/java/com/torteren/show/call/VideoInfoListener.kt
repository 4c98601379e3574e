package com.torteren.show.call

import android.graphics.Color
import android.media.MediaPlayer
import android.widget.VideoView
import com.xy.callshow.variety.R

/**
 * Clears the video background once frames start rendering, so the placeholder no longer covers the
 * video.
 */
class VideoInfoListener(incall: InCallActivity) : MediaPlayer.OnInfoListener {
    val activity = incall
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // 3 is MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, which is sent when the first frame is
        // drawn.
        if (what == 3) {
            activity.findViewById<VideoView>(R.id.videoView).setBackgroundColor(Color.TRANSPARENT)
        }
        return true
    }
}

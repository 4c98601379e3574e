package com.player.widget

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

/**
 * The video detail screen's player: the standard jzvd player with one volume (0 mute, 1 full)
 * shared by every player, applied to the one playing now and to each that starts later.
 */
open class VideoPlayer : JzvdStd {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onStatePlaying() {
        super.onStatePlaying()
        // Reapplies the shared level whenever playback starts, so players started after setVolume
        // get it too.
        mediaInterface?.setVolume(volume, volume)
    }

    companion object {
        private var volume = 1f

        /**
         * Level 0 becomes 0f (mute) and 1 becomes 1f (full).
         */
        fun setVolume(level: Int) {
            volume = level.toFloat()
            Jzvd.CURRENT_JZVD?.mediaInterface?.setVolume(volume, volume)
        }
    }
}

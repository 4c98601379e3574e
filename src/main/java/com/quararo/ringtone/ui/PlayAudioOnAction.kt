package com.quararo.ringtone.ui

import com.evnelia.app.ui.RankActivity

/**
 * 类注释：RankActivity 以 true 调用 downloadRing 的动作
 */
class PlayAudioOnAction(
    private val activity: RankActivity
) : () -> Unit {
    override fun invoke() = downloadRing()

    /**
     * The flag passed to downloadRing is fixed at true here; the paired off action passes
     * false.
     */
    fun downloadRing() {
        activity.downloadRing(true)
    }
}

package com.quararo.ringtone.ui

import com.evnelia.app.ui.RankActivity

/**
 * 类注释：RankActivity 以 false 调用 downloadRing 的动作
 */
class PlayAudioOffAction(
    private val activity: RankActivity
) : () -> Unit {
    override fun invoke() = downloadRing()

    /**
     * Same as the on action, but the flag passed to downloadRing is fixed at false.
     */
    fun downloadRing() {
        activity.downloadRing(false)
    }
}

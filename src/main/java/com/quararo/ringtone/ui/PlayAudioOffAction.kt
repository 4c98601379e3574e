package com.quararo.ringtone.ui

import com.evnelia.app.ui.RankActivity

/**
 * 类注释：RankActivity 以 false 调用 invokePlayAudio 的动作
 */
class PlayAudioOffAction(
    private val activity: RankActivity
) : () -> Unit {
    override fun invoke() = playAudio()

    /**
     * Same as the on action, but the flag passed to invokePlayAudio is fixed at false.
     */
    fun playAudio() {
        activity.invokePlayAudio(false)
    }
}

package com.quararo.ringtone.ui

import com.evnelia.app.ui.RankActivity

/**
 * 类注释：RankActivity 以 true 调用 invokePlayAudio 的动作
 */
class PlayAudioOnAction(
    private val activity: RankActivity
) : () -> Unit {
    override fun invoke() = playAudio()

    /**
     * The flag passed to invokePlayAudio is fixed at true here; the paired off action passes
     * false.
     */
    fun playAudio() {
        activity.invokePlayAudio(true)
    }
}

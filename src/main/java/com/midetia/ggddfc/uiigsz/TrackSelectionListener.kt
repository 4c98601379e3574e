/*
 * Handles play and set taps from the ring list adapter. Play taps toggle playback on the fragment
 * and keep the playing flag in each list in step with what is playing.
 */
package com.midetia.ggddfc.uiigsz

import com.telderix.ui.fragment.RingFragment

import app.common.invokeCallback
import com.mellelix.adapter.RingListAdapter
import com.ringdata.model.RingResponse

// 铃声列表的播放与设置回调
internal class TrackSelectionListener(private val fragment: RingFragment) : RingListAdapter.ItemListener {
    override fun onPlayClick(index: Int, bean: RingResponse.Data) {
        val activity = fragment.requireActivity()
        activity.invokeCallback { }
        fragment.keepPlaying = false
        // A repeat tap pauses playback when audio is playing with playType 0 and the index equals
        // ringIndex. For example, with ringIndex 3, tapping row 3 again while it plays pauses it.
        if (fragment.checkPlaying() && fragment.playType == 0 && fragment.ringIndex == index) {
            fragment.pauseAudio()
            fragment.ringList.forEach { it.playing = false }
            fragment.hotAdapter?.notifyDataSetChanged()
        } else {
            // Otherwise the tapped row starts playing. Only ringList entries with its id stay
            // marked, and every recommendList and searchResultList entry is cleared.
            fragment.playType = 0
            fragment.playAudio(fragment.ringList[index].audiourl)
            fragment.ringList.forEach { it.playing = it.id == fragment.ringList[index].id }
            fragment.hotAdapter?.notifyDataSetChanged()
            fragment.recommendList.forEach { it.playing = false }
            fragment.searchAdapter?.notifyDataSetChanged()
            fragment.searchResultList.forEach { it.playing = false }
        }
        // Both branches store the index, so the next tap is compared against it.
        fragment.ringIndex = index
    }

    override fun onSetClick(bean: RingResponse.Data) {
        fragment.showRingOptions(bean)
    }

}

package com.mellelix.ringtone.ui

import app.common.invokeCallback
import com.ringdata.model.RingResponse
import com.telderix.ui.fragment.RingFragment
import com.ui.adapter.RingtoneAdapter

/**
 * Plays or pauses a ring from the recommend list and keeps the playing flags of all lists in step.
 */
class RingItemListener(private val fragment: RingFragment) : RingtoneAdapter.Listener {
    override fun onItemAction(position: Int, bean: RingResponse.Data) {
        val activity = fragment.requireActivity()
        // The callback is empty, so playback below never waits for the permission result.
        activity.invokeCallback {}
        // Tapping the row that is already playing pauses it; any other tap starts the tapped row.
        // Play type 2 marks playback started from this list, whose row is recommendIndex.
        if (checkPlaying(fragment) && getPlayType(fragment) == 2 && fragment.recommendIndex == position) {
            pauseAudio(fragment)
            for (k in getRecommendList(fragment)) {
                k.playing = false
            }
            fragment.getSearchAdapter()?.notifyDataSetChanged()
        } else {
            setPlayType(fragment, 2)
            // position indexes the recommend list, so it must lie within that list's bounds.
            playAudio(fragment, getRecommendList(fragment)[position].audiourl)
            for (k in getRecommendList(fragment)) {
                k.playing = k.id == getRecommendList(fragment)[position].id
            }
            fragment.getSearchAdapter()?.notifyDataSetChanged()
            // Search-result and ring-list flags are cleared so only one row across all lists shows
            // as playing.
            for (f in getSearchResultList(fragment)) {
                f.playing = false
            }
            for (w in getRingList(fragment)) {
                w.playing = false
            }
            fragment.getHotAdapter()?.notifyDataSetChanged()
        }
        setPlayingIndex(fragment, position)
    }

    override fun onItemSelect(bean: RingResponse.Data) {
        showRingOptions(fragment, bean)
    }
}

/*
 * Handles taps from RingtoneAdapter rows. onItemAction toggles playback among
 * fragment.recommendList rows, and onItemSelect opens the options for the chosen bean. Playing
 * state is a playing flag on each item in recommendList, searchResultList and ringList. The
 * adapters are refreshed after the flags change.
 */
package com.mellelix.ringtone.ui

import app.common.invokeCallback
import com.ringdata.model.RingResponse
import com.telderix.ui.fragment.RingFragment
import com.ui.adapter.RingtoneAdapter

class RingItemListener(private val fragment: RingFragment) : RingtoneAdapter.Listener {
    override fun onItemAction(position: Int, bean: RingResponse.Data) {
        val activity = fragment.requireActivity()
        activity.invokeCallback {}
        // Tapping the row that is already playing pauses it; any other tap starts the tapped row.
        // Play type 2 marks playback started from this list, whose row is recommendIndex.
        if (fragment.checkPlaying() && fragment.playType == 2 && fragment.recommendIndex == position) {
            fragment.pauseAudio()
            for (ring in fragment.recommendList) {
                ring.playing = false
            }
            fragment.searchAdapter?.notifyDataSetChanged()
        } else {
            fragment.playType = 2
            // position must be a valid index into recommendList; otherwise indexing throws
            // IndexOutOfBoundsException.
            fragment.playAudio(fragment.recommendList[position].audiourl)
            for (ring in fragment.recommendList) {
                // The row is matched by id, so every row sharing the tapped id is flagged as
                // playing.
                ring.playing = ring.id == fragment.recommendList[position].id
            }
            fragment.searchAdapter?.notifyDataSetChanged()
            // Clearing the other two lists leaves only the recommend row marked as playing across
            // all lists.
            for (ring in fragment.searchResultList) {
                ring.playing = false
            }
            for (ring in fragment.ringList) {
                ring.playing = false
            }
            fragment.hotAdapter?.notifyDataSetChanged()
        }
        // This is set in both branches, so the next tap compares against the row touched last.
        fragment.recommendIndex = position
    }

    override fun onItemSelect(bean: RingResponse.Data) {
        fragment.showRingOptions(bean)
    }
}

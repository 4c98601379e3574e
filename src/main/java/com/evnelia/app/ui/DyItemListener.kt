/*
 * Handles row taps for the list RankActivity tracks as tab 3. A play tap either pauses or switches
 * playback, and keeps every list's playing flags in step.
 */
package com.evnelia.app.ui

import com.ringdata.model.RingResponse
import com.mellelix.adapter.RingListAdapter

class DyItemListener(private val activity: RankActivity) : RingListAdapter.ItemListener {
    override fun onPlayClick(position: Int, bean: RingResponse.Data) {
        activity.keepPlaying = false
        // Tapping the item that is already playing pauses it
        if (activity.isAudioPlaying() && activity.currentTab == 3 && activity.dyIndex == position) {
            activity.pauseAudio()
            for (d in activity.dyList) d.playing = false
            activity.dyAdapter?.notifyDataSetChanged()
        } else {
            // Clears the other three lists so that only one row anywhere shows as playing.
            for (d in activity.hotList) d.playing = false
            for (d in activity.newList) d.playing = false
            for (d in activity.lxList) d.playing = false
            activity.hotAdapter?.notifyDataSetChanged()
            activity.newAdapter?.notifyDataSetChanged()
            activity.lxAdapter?.notifyDataSetChanged()
            activity.playAudioUrl(activity.dyList[position].audiourl)
            // Matches by id, so any row sharing the tapped id is marked too.
            for (d in activity.dyList) d.playing = d.id == activity.dyList[position].id
            activity.dyAdapter?.notifyDataSetChanged()
        }
        // Saved on both branches, because the next tap compares against these values to detect the
        // playing row.
        activity.currentTab = 3
        activity.dyIndex = position
    }

    override fun onSetClick(bean: RingResponse.Data) {
        activity.showRingOptions(bean)
    }
}

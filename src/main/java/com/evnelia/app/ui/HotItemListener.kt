/*
 * Handles row taps on RankActivity's hot list, which counts as tab 2. A play tap pauses the
 * current row or starts the tapped one, and keeps playing flags consistent across all four lists.
 */
package com.evnelia.app.ui

import com.ringdata.model.RingResponse
import com.mellelix.adapter.RingListAdapter

class HotItemListener(private val activity: RankActivity) : RingListAdapter.ItemListener {
    override fun onPlayClick(position: Int, bean: RingResponse.Data) {
        activity.keepPlaying = false
        // Tapping the item that is already playing pauses it
        if (activity.isAudioPlaying() && activity.currentTab == 2 && activity.hotIndex == position) {
            activity.pauseAudio()
            for (d in activity.hotList) d.playing = false
            activity.hotAdapter?.notifyDataSetChanged()
        } else {
            // The dy, new and lx lists are cleared and redrawn so that only one row is flagged as
            // playing.
            for (d in activity.dyList) d.playing = false
            for (d in activity.newList) d.playing = false
            for (d in activity.lxList) d.playing = false
            activity.dyAdapter?.notifyDataSetChanged()
            activity.newAdapter?.notifyDataSetChanged()
            activity.lxAdapter?.notifyDataSetChanged()
            activity.playAudioUrl(activity.hotList[position].audiourl)
            // Compared by id, so duplicates of the tapped id all get flagged.
            for (d in activity.hotList) d.playing = d.id == activity.hotList[position].id
            activity.hotAdapter?.notifyDataSetChanged()
        }
        // Set on either branch, so a later tap on this position while audio plays is treated as a
        // pause.
        activity.currentTab = 2
        activity.hotIndex = position
    }

    override fun onSetClick(bean: RingResponse.Data) {
        activity.showRingOptions(bean)
    }
}

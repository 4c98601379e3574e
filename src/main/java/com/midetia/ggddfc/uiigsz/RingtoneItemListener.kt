package com.midetia.ggddfc.uiigsz

import com.mellelix.adapter.RingListAdapter
import com.ringdata.model.RingResponse

import app.common.invokeCallback

class RingtoneItemListener(private val owner: RingtoneListActivity) : RingListAdapter.ItemListener {
    override fun onPlayClick(position: Int, bean: RingResponse.Data) {
        // keepPlaying is cleared first, before either branch runs.
        owner.keepPlaying = false
        // Tapping the item that is already playing pauses it
        if (owner.isPlaying() && owner.selectedIndex == position) {
            owner.pausePlayback()
            owner.dataList.forEach { it.playing = false }
            owner.adapter?.notifyDataSetChanged()
        } else {
            // Playback starts only after the permission check runs the task.
            owner.invokeCallback(PlayRingtoneTask(owner, position))
        }
        // The index is stored in both branches, so the next tap on this row can pause it.
        owner.selectedIndex = position
    }

    override fun onSetClick(bean: RingResponse.Data) {
        owner.showRingOptions(bean)
    }
}

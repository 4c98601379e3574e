package com.midetia.ggddfc.uiigsz

import com.mellelix.adapter.RingListAdapter as RingtoneAdapter
import com.midetia.ggddfc.uiigsz.VARILR as RingtoneListActivity
import com.ringdata.model.RingResponse as RingtoneListResult

import app.common.invokeCallback

class RingtoneItemListener(private val owner: RingtoneListActivity) : RingtoneAdapter.ItemListener {
    override fun onPlayClick(position: Int, bean: RingtoneListResult.Data) {
        // Loading is cleared first, before either branch runs.
        RingtoneListActivity.setLoading(owner, false)
        // Tapping the item that is already playing pauses it
        if (RingtoneListActivity.callIsPlaying(owner) && RingtoneListActivity.getSelectedIndex(owner) == position) {
            RingtoneListActivity.callPausePlayback(owner)
            RingtoneListActivity.getDataList(owner).forEach { it.playing = false }
            RingtoneListActivity.getAdapter(owner)?.notifyDataSetChanged()
        } else {
            // Playback starts only after the permission check runs the task.
            owner.invokeCallback(PlayRingtoneTask(owner, position))
        }
        // The index is stored in both branches, so the next tap on this row can pause it.
        RingtoneListActivity.setSelectedIndex(owner, position)
    }

    override fun onSetClick(bean: RingtoneListResult.Data) {
        RingtoneListActivity.callShowRingOptions(owner, bean)
    }
}

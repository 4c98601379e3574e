package com.quararo.ringtone.ui

import com.mellelix.adapter.RingListAdapter
import com.evnelia.app.ui.RankActivity
import com.ringdata.model.RingResponse

/**
 * 类注释：RankActivity lx 列表项 监听器
 */
class LxItemListener(
    private val activity: RankActivity
) : RingListAdapter.ItemListener {
    /**
     * Tapping the row that is already playing (this list's tab and row) pauses it; any other tap
     * stops the marks on every list and plays this row.
     */
    override fun onPlayClick(position: Int, bean: RingResponse.Data) {
        // Clears any earlier stop request before playback state changes.
        activity.keepPlaying = false
        if (activity.isAudioPlaying() && activity.currentTab == 5 && activity.lxIndex == position) {
            activity.pauseAudio()
            activity.lxList.forEach { it.playing = false }
            activity.lxAdapter?.notifyDataSetChanged()
        } else {
            activity.hotList.forEach { it.playing = false }
            activity.dyList.forEach { it.playing = false }
            activity.newList.forEach { it.playing = false }
            activity.hotAdapter?.notifyDataSetChanged()
            activity.dyAdapter?.notifyDataSetChanged()
            activity.newAdapter?.notifyDataSetChanged()
            // Reads the URL from lxList by position, not from bean, so position must be a valid
            // index into lxList.
            activity.playAudioUrl(activity.lxList[position].audiourl)
            // Marks by id, so every row sharing the tapped id shows as playing.
            activity.lxList.forEach { it.playing = it.id == activity.lxList[position].id }
            activity.lxAdapter?.notifyDataSetChanged()
        }
        // Tab 5 and lxIndex are stored on both paths, so the next tap compares against this row.
        activity.currentTab = 5
        activity.lxIndex = position
    }

    override fun onSetClick(bean: RingResponse.Data) {
        activity.showRingOptions(bean)
    }
}

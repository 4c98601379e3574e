package com.quararo.ringtone.ui

import com.mellelix.adapter.RingListAdapter
import com.evnelia.app.ui.RankActivity
import com.ringdata.model.RingResponse

/**
 * 类注释：RankActivity 最新 列表项 监听器
 */
class NewItemListener(
    private val activity: RankActivity
) : RingListAdapter.ItemListener {
    /**
     * Same flow as the lx listener, applied to newList with the other three lists cleared.
     */
    override fun onPlayClick(position: Int, bean: RingResponse.Data) {
        activity.keepPlaying = false
        // Pausing needs a running player, this list's tab and the same index; a tap on a different
        // row or after another list played always starts new playback.
        if (activity.isAudioPlaying() && activity.currentTab == 4 && activity.newIndex == position) {
            activity.pauseAudio()
            activity.newList.forEach { it.playing = false; }
            activity.newAdapter?.notifyDataSetChanged();
        } else {
            activity.hotList.forEach { it.playing = false }
            activity.dyList.forEach { it.playing = false }
            activity.lxList.forEach { it.playing = false }
            activity.hotAdapter?.notifyDataSetChanged()
            activity.dyAdapter?.notifyDataSetChanged()
            activity.lxAdapter?.notifyDataSetChanged()
            // The URL comes from newList at position, so position must index newList, not only
            // match bean.
            activity.playAudioUrl(activity.newList[position].audiourl)
            // Playing marks are set by id, so duplicate ids in newList all appear as playing.
            activity.newList.forEach { it.playing = it.id == activity.newList[position].id }
            activity.newAdapter?.notifyDataSetChanged()
        }
        // Tab 4 identifies the new list; newIndex is updated even after a pause.
        activity.currentTab = 4
        activity.newIndex = position
    }

    override fun onSetClick(bean: RingResponse.Data) {
        activity.showRingOptions(bean)
    }
}

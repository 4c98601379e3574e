package com.midetia.ggddfc.uiigsz

import com.midetia.ggddfc.uiigsz.RingtoneListActivity as RingtoneListActivity

class PlayRingtoneTask(
    private val owner: RingtoneListActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // Position must be a valid index into the current data list, or this throws.
        RingtoneListActivity.callPlayUrl(owner, RingtoneListActivity.getDataList(owner)[position].audiourl)
        // Only the item at the chosen position is marked as playing
        RingtoneListActivity.getDataList(owner).forEach {
            // Flags are compared by id, so duplicate ids would mark several rows playing.
            it.playing = it.id == RingtoneListActivity.getDataList(owner)[position].id
        }
        RingtoneListActivity.getAdapter(owner)?.notifyDataSetChanged()
    }
}

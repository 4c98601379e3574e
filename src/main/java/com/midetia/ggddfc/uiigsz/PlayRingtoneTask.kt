package com.midetia.ggddfc.uiigsz

class PlayRingtoneTask(
    private val owner: RingtoneListActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // Position must be a valid index into the current data list, or this throws.
        RingtoneListActivity.callPlayUrl(owner, owner.dataList[position].audiourl)
        // Only the item at the chosen position is marked as playing
        owner.dataList.forEach {
            // Flags are compared by id, so duplicate ids would mark several rows playing.
            it.playing = it.id == owner.dataList[position].id
        }
        owner.adapter?.notifyDataSetChanged()
    }
}

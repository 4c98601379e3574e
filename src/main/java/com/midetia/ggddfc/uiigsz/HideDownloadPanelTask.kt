package com.midetia.ggddfc.uiigsz

class HideDownloadPanelTask(private val owner: RingtoneListActivity) : () -> Unit {
    override fun invoke() {
        // Passes false to downloadAudio; DownloadFinishTask is the same call with true.
        owner.downloadAudio(false)
    }
}

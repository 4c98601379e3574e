package com.midetia.ggddfc.uiigsz

class DownloadFinishTask(private val owner: RingtoneListActivity) : () -> Unit {
    override fun invoke() {
        // Passes true to downloadAudio, the counterpart of HideDownloadPanelTask.
        owner.downloadAudio(true)
    }
}

package com.midetia.ggddfc.uiigsz

import com.midetia.ggddfc.uiigsz.RingtoneListActivity as RingtoneListActivity

class DownloadFinishTask(private val owner: RingtoneListActivity) : () -> Unit {
    override fun invoke() {
        // Passes true to downloadAudio, the counterpart of HideDownloadPanelTask.
        owner.downloadAudio(true)
    }
}

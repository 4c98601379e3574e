package com.midetia.ggddfc.uiigsz

import com.midetia.ggddfc.uiigsz.RingtoneListActivity as RingtoneListActivity

class DownloadFinishTask(private val owner: RingtoneListActivity) : () -> Unit {
    override fun invoke() {
        // Passes true to callDownloadAudio, the counterpart of HideDownloadPanelTask.
        RingtoneListActivity.callDownloadAudio(owner, true)
    }
}

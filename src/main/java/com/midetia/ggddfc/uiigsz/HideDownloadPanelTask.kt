package com.midetia.ggddfc.uiigsz

import com.midetia.ggddfc.uiigsz.RingtoneListActivity as RingtoneListActivity

class HideDownloadPanelTask(private val owner: RingtoneListActivity) : () -> Unit {
    override fun invoke() {
        // Passes false to downloadAudio; DownloadFinishTask is the same call with true.
        owner.downloadAudio(false)
    }
}

package com.midetia.ggddfc.uiigsz

import com.midetia.ggddfc.uiigsz.RingtoneListActivity as RingtoneListActivity

class HideDownloadPanelTask(private val owner: RingtoneListActivity) : () -> Unit {
    override fun invoke() {
        // Passes false to callDownloadAudio; DownloadFinishTask is the same call with true.
        RingtoneListActivity.callDownloadAudio(owner, false)
    }
}

/*
 * Runnable that disables the background image and writes the task's progress as a whole percent.
 */
package com.telderix.ui.video

import android.widget.TextView
import lib.download.core.DownloadTask
import com.app.ui.video.CallVideoFragment
import com.xy.callshow.variety.R

class ExtractProgressUpdater(
    private val fragment: CallVideoFragment,
    private val dialog: DownloadTask?
) : Runnable {
    override fun run() {
        fragment.getCurrentHolder()?.bgImage?.isEnabled = false
        val tvLoadPercent = fragment.requireView().findViewById<TextView>(R.id.tv_load_percent)
        // toInt drops any fraction, so 42.7 shows as "42%"; a null task or null progress shows
        // "null%".
        tvLoadPercent.text = "${dialog?.progress?.toInt()}" + "%"
    }
}

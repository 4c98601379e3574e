/*
 * Runnable that restores the download UI by re-enabling the current background image and hiding
 * the download layout. It then extracts audio from the current video's cached file into that
 * video's ring path.
 */
package com.telderix.ui.video

import android.view.View
import android.widget.LinearLayout
import lib.download.core.CacheManager
import com.app.ui.video.CallVideoFragment
import app.callshow.phone.AudioSeparator
import com.xy.callshow.variety.R

class ExtractAudioTask(
    private val fragment: CallVideoFragment
) : Runnable {
    override fun run() {
        fragment.getCurrentHolder()?.bgImage?.isEnabled = true

        fragment.requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE

        // The result goes to AudioExtractCallback, which applies the video only on success.
        AudioSeparator.extractAudio(
            CacheManager.toPath(fragment.getCurrentVideo()?.url),
            CacheManager.getRingPath(fragment.getCurrentVideo()?.url),
            AudioExtractCallback(fragment)
        )
    }
}

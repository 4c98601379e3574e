/*
 * Runnable that re-enables the current background image and hides the download layout; its body
 * matches ResetDownloadLayout.
 */
package com.telderix.ui.video

import com.app.ui.video.CallVideoFragment
import android.view.View
import android.widget.LinearLayout
import com.xy.callshow.variety.R

class ResetDownloadLayoutOnFailure(
    private val fragment: CallVideoFragment
) : Runnable {
    override fun run() {
        fragment.getCurrentHolder()?.bgImage?.isEnabled = true
        fragment.requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
    }
}

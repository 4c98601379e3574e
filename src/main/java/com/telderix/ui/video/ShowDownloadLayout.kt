/*
 * Runnable that disables the current background image and shows the download layout;
 * ResetDownloadLayout reverses both steps.
 */
package com.telderix.ui.video

import com.app.ui.video.CallVideoFragment
import android.view.View
import android.widget.LinearLayout
import com.xy.callshow.variety.R

class ShowDownloadLayout(
    private val fragment: CallVideoFragment
) : Runnable {
    override fun run() {
        fragment.getCurrentHolder()?.bgImage?.isEnabled = false
        fragment.requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
    }
}

/*
 * Runnable that shows a long toast when the network is not connected, then re-enables the current
 * holder's background image and hides the download layout in either case.
 */
package com.telderix.ui.video

import com.app.ui.video.CallVideoFragment
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import app.search.history.NetworkUtils
import com.xy.callshow.variety.R

class CheckNetworkAndReset(
    private val fragment: CallVideoFragment
) : Runnable {
    override fun run() {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(fragment.requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
        }
        // ?. skips this when there is no current holder or image.
        fragment.getCurrentHolder()?.bgImage?.isEnabled = true
        fragment.requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
    }
}

/*
 * Function object that starts the fragment's video download when invoked.
 */
package com.telderix.ui.video

import com.app.ui.video.CallVideoFragment

class InvokeDownloadAction(
    private val fragment: CallVideoFragment
) : () -> Unit {
    override fun invoke() {
        fragment.invokeDownloadVideo()
    }
}

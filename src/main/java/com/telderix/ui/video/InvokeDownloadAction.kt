package com.telderix.ui.video

import com.app.ui.video.CallVideoFragment as VideoListFragment

class InvokeDownloadAction(
    private val fragment: VideoListFragment
) : () -> Unit {
    override fun invoke() {
        // Forwards to the fragment so it can be passed as a plain function.
        fragment.invokeDownloadVideo()
    }
}

/*
 * Permission callback that, once granted, sets the fragment action to "download" and opens the
 * video action.
 */
package com.telderix.ui.video

import com.app.ui.video.CallVideoFragment
import app.tools.core.VideoMenuActions

class DownloadAction(
    private val fragment: CallVideoFragment
) : VideoMenuActions.PermissionResult {
    override fun onGranted() {
        fragment.setAction("download")
        fragment.invokeOpenVideoAction()
    }
}

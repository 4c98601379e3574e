package com.telderix.ui.video

import app.common.PermissionKt
import org.jetbrains.anko.startActivity

class OpenVideoPageAction(
    private val fragment: VideoListFragment
) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        // The video page opens only after storage permission is granted.
        PermissionKt.requestStoragePermission(activity) {
            fragment.requireActivity().startActivity<VideoPageActivity>()
        }
    }
}

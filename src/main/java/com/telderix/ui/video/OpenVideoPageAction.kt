/*
 * Function object that asks for storage permission through the activity, passing a block that
 * starts LocalVideoActivity.
 */
package com.telderix.ui.video

import com.app.ui.video.CallVideoFragment
import app.common.requestStoragePermission
import org.jetbrains.anko.startActivity
import com.teltetec.ui.video.LocalVideoActivity

class OpenVideoPageAction(
    private val fragment: CallVideoFragment
) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().requestStoragePermission {
            fragment.requireActivity().startActivity<LocalVideoActivity>()
        }
    }
}

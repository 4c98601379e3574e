package com.midetia.ggddfc.uiigsz

import app.common.permission.storagePermissions

internal class ShowRingDialogAction(private val fragment: RingtoneFragment) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        // The load runs only from the permission callback, so ring audio is read after storage
        // access is handled.
        storagePermissions(activity, "ring3", true, 1) {
            fragment.loadRingAudio(false)
        }
    }
}

package com.midetia.ggddfc.uiigsz

import app.common.permission.storagePermissions

internal class ShowRingDialogAltAction(private val fragment: RingtoneFragment) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        // Same permission flow as ShowRingDialogAction, but passes true to loadRingAudio.
        storagePermissions(activity, "ring3", true, 1) {
            fragment.loadRingAudio(true)
        }
    }
}

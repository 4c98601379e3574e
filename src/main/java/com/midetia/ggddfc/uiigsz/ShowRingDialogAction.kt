package com.midetia.ggddfc.uiigsz

import com.telderix.ui.fragment.RingFragment

import app.common.checkPermisssion

/**
 * Asks the activity to check permissions, with a callback that loads ring audio using the false
 * flag.
 */
internal class ShowRingDialogAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        // The only difference from ShowRingDialogAltAction is the false argument passed to
        // loadRingAudio.
        activity.checkPermisssion("ring3", true, 1) {
            fragment.loadRingAudio(false)
        }
    }
}

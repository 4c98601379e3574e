package com.midetia.ggddfc.uiigsz

import android.content.Intent

class OpenFirstPageAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        openFirstPage()
    }

    fun openFirstPage() {
        // requireContext throws if the fragment is not attached.
        val intent = Intent(fragment.requireContext(), FirstPageActivity::class.java)
        fragment.startActivity(intent)
    }
}

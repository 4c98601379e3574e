package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment
import com.evnelia.app.ui.RankActivity as FirstPageActivity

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

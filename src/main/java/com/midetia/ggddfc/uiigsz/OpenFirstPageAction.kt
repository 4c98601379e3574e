/*
 * A callback that, when invoked, starts RankActivity from the fragment with no extras, through
 * openFirstPage.
 */
package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment
import com.evnelia.app.ui.RankActivity

class OpenFirstPageAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        openFirstPage()
    }

    fun openFirstPage() {
        // requireContext throws if the fragment is not attached to a context.
        val intent = Intent(fragment.requireContext(), RankActivity::class.java)
        fragment.startActivity(intent)
    }
}

/*
 * A callback that starts MusicClassifyActivity with no extras; invoke only calls openSecondPage.
 */
package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment
import com.app.ui.activity.MusicClassifyActivity

class OpenSecondPageAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        openSecondPage()
    }

    fun openSecondPage() {
        // requireContext throws when the fragment is detached, so invoke this only while the
        // fragment is attached.
        val intent = Intent(fragment.requireContext(), MusicClassifyActivity::class.java)
        fragment.startActivity(intent)
    }
}

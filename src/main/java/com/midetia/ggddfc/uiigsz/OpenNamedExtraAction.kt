/*
 * A callback that opens RingtoneListActivity with a fixed "name" extra, using the fragment's host
 * activity as the context.
 */
package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment

class OpenNamedExtraAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        openNamedExtra()
    }

    fun openNamedExtra() {
        // The "name" extra selects which list RingtoneListActivity shows.
        val intent = Intent(fragment.requireActivity(), RingtoneListActivity::class.java)
        intent.putExtra("name", "近期热门BGM")
        // The activity is started through the fragment, so the fragment must still be attached.
        fragment.startActivity(intent)
    }
}

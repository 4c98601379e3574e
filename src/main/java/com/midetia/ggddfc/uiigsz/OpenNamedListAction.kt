/*
 * A callback that launches RingtoneListActivity from the fragment's host activity, passing a fixed
 * "name" extra.
 */
package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment

class OpenNamedListAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        openNamedList()
    }

    fun openNamedList() {
        // requireActivity throws IllegalStateException if the fragment has no host activity.
        val intent = Intent(fragment.requireActivity(), RingtoneListActivity::class.java)
        intent.putExtra("name", "时下流行歌曲")
        fragment.startActivity(intent)
    }
}

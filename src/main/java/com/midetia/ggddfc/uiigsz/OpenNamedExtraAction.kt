package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment
import com.midetia.ggddfc.uiigsz.VARILR as RingListActivity

class OpenNamedExtraAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        openNamedExtra()
    }

    fun openNamedExtra() {
        // The "name" extra selects which list RingListActivity shows.
        val intent = Intent(fragment.requireActivity(), RingListActivity::class.java)
        intent.putExtra("name", "近期热门BGM")
        fragment.startActivity(intent)
    }
}

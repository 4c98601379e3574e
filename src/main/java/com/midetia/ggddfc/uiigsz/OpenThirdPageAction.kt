package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment
import com.app.ui.mine.MineActivity

class OpenThirdPageAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        openThirdPage()
    }

    fun openThirdPage() {
        // requireActivity throws if the fragment is detached.
        val activity = fragment.requireActivity()
        
        // Opens MineActivity from the host activity with no extras, hence the empty pair
        // array.
        activity.startActivity(Intent(activity, MineActivity::class.java))
    }
}

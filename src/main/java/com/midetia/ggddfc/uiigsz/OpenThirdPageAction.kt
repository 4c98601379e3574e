package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment
import com.app.ui.mine.MineActivity as ThirdPageActivity

class OpenThirdPageAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        openThirdPage()
    }

    fun openThirdPage() {
        // requireActivity throws if the fragment is detached.
        val activity = fragment.requireActivity()
        
        // Opens ThirdPageActivity from the host activity with no extras, hence the empty pair
        // array.
        activity.startActivity(Intent(activity, ThirdPageActivity::class.java))
    }
}

package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment as RingtoneFragment
import com.midetia.ggddfc.uiigsz.VARILR as RingListActivity

// 近期热门跳转
internal class OpenHotBgmAction(private val fragment: RingtoneFragment) : () -> Unit {
    override fun invoke() {
        val i = Intent(fragment.requireActivity(), RingListActivity::class.java)
        // The "name" extra is the list title RingListActivity receives; the text must match what
        // it expects.
        i.putExtra("name", "近期热门BGM")
        fragment.startActivity(i)
        return Unit
    }
}

package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment

// 近期热门跳转
internal class OpenHotBgmAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        val i = Intent(fragment.requireActivity(), RingtoneListActivity::class.java)
        // The "name" extra is the list title RingtoneListActivity receives; the text must match what
        // it expects.
        i.putExtra("name", "近期热门BGM")
        fragment.startActivity(i)
    }
}

package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment as RingtoneFragment
import com.midetia.ggddfc.uiigsz.VARILR as RingListActivity

// 抖音收藏热歌跳转
internal class OpenDouyinFavoritesAction(private val fragment: RingtoneFragment) : () -> Unit {
    override fun invoke() {
        val i = Intent(fragment.requireActivity(), RingListActivity::class.java)
        // The "name" extra sets the list title; it must match what RingListActivity expects.
        i.putExtra("name", "抖音收藏热歌")
        fragment.startActivity(i)
        return Unit
    }
}

package com.midetia.ggddfc.uiigsz

import android.content.Intent
import com.telderix.ui.fragment.RingFragment

// 抖音收藏热歌跳转
internal class OpenDouyinFavoritesAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        val i = Intent(fragment.requireActivity(), RingtoneListActivity::class.java)
        // The "name" extra sets the list title; it must match what RingtoneListActivity expects.
        i.putExtra("name", "抖音收藏热歌")
        fragment.startActivity(i)
    }
}

/*
 * Opens RingtoneListActivity when invoked as a no-argument function, passing the activity's
 * hotCategoryId as "subid" and a fixed title as "name".
 */
package com.quararo.ringtone.ui

import android.content.Intent
import com.evnelia.app.ui.RankActivity
import com.midetia.ggddfc.uiigsz.RingtoneListActivity

/**
 * 类注释：RankActivity 打开最热榜 动作
 */
class OpenHotRankAction(
    private val activity: RankActivity
) : () -> Unit {
    override fun invoke() = startHotRank()

    fun startHotRank() {
        val intent = Intent(activity, RingtoneListActivity::class.java)
        intent.putExtra("subid", activity.hotCategoryId)
        intent.putExtra("name", "最热榜")
        activity.startActivity(intent)
    }
}

/*
 * Works as a () -> Unit callback that launches RingtoneListActivity. It hands over lxCategoryId,
 * read at call time, as "subid" and a fixed title as "name".
 */
package com.evnelia.app.ui

import android.content.Intent
import com.midetia.ggddfc.uiigsz.RingtoneListActivity

class PopRankOpener(private val activity: RankActivity) : () -> Unit {
    override fun invoke() {
        val intent: Intent = Intent(activity, RingtoneListActivity::class.java)
        intent.putExtra("subid", activity.lxCategoryId)
        intent.putExtra("name", "人气榜")
        activity.startActivity(intent)
    }
}

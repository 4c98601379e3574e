/*
 * Invoked as a () -> Unit, it opens RingtoneListActivity with the activity's current dyCategoryId
 * as "subid" and a fixed heading as "name".
 */
package com.evnelia.app.ui

import android.content.Intent
import com.midetia.ggddfc.uiigsz.RingtoneListActivity

class RiseRankOpener(private val activity: RankActivity) : () -> Unit {
    override fun invoke() {
        val intent: Intent = Intent(activity, RingtoneListActivity::class.java)
        intent.putExtra("subid", activity.dyCategoryId)
        intent.putExtra("name", "飙升榜")
        activity.startActivity(intent)
    }
}

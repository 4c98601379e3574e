/*
 * Callable as a plain () -> Unit. When invoked, it starts RingtoneListActivity with the activity's
 * newCategoryId under "subid" and a fixed title under "name".
 */
package com.evnelia.app.ui

import android.content.Intent
import com.midetia.ggddfc.uiigsz.RingtoneListActivity

class NewRankOpener(private val activity: RankActivity) : () -> Unit {
    override fun invoke() {
        val intent: Intent = Intent(activity, RingtoneListActivity::class.java)
        intent.putExtra("subid", activity.newCategoryId)
        intent.putExtra("name", "最新榜")
        activity.startActivity(intent)
    }
}

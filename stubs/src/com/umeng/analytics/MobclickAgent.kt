// Stand-in for Umeng's analytics SDK (not served): events are only logged.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        Log.d("MobclickAgent", "event $eventId")
    }
}

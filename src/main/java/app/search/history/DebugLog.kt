package app.search.history

import android.util.Log

/** Debug messages to logcat under the tag "DebugLog". */
object DebugLog {
    fun log(msg: String?) {
        // A null message is logged as the text "null".
        Log.d("DebugLog", msg ?: "null")
    }
}

package app.report.util

import android.app.Application
import android.content.Context
import android.util.Log

/**
 * Records call events: 1 incoming call shown, 2 call time tick (with its seconds), 3 outgoing call.
 * The last event of each type is kept in the "call_report" preferences.
 */
object CallReport {
    fun report(app: Application, type: Int, number: String?, seconds: Int = 0) {
        Log.i("CallReport", "type $type number $number seconds $seconds")
        // Keyed by type, so each event overwrites the last one of its type, stored as
        // "number,seconds".
        app.getSharedPreferences("call_report", Context.MODE_PRIVATE).edit()
            .putString("type_$type", "$number,$seconds").apply()
    }
}

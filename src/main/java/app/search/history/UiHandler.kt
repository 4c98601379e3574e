package app.search.history

import android.os.Handler
import android.os.Looper

object UiHandler {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs [block] on the main thread: at once when called there, else posted to it. */
    fun runOnUi(block: () -> Unit) {
        // On the main thread the block runs before runOnUi returns.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post { block() }
    }
}

package app.search.history

import android.widget.Toast
import com.core.app.CallShowApp

/** Short toasts on the application context. */
object ToastUtils {
    fun show(msg: String?) {
        // The application context lets a toast show with no activity at hand.
        Toast.makeText(CallShowApp.instance, msg, Toast.LENGTH_SHORT).show()
    }
}

fun String.toast() = ToastUtils.show(this)

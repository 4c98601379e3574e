package testsupport

import android.os.Looper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [check] holds; fails with [what] after 10 s. */
fun waitFor(what: String, check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (check()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out: $what")
}

/** Pulls [layout] up (load more) or down (refresh) and lets its animation run. */
fun pull(layout: SmartRefreshLayout, up: Boolean) {
    if (up) layout.autoLoadMore() else layout.autoRefresh()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
}

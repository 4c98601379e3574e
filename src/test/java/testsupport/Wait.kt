package testsupport

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [check] holds, moving its clock on by [frame] each round (animations
 * and smooth scrolls need that); fails with [what] after 10 s.
 */
fun waitFor(what: String, frame: Duration = Duration.ZERO, check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        if (check()) return
        shadowOf(Looper.getMainLooper()).idleFor(frame)
        Thread.sleep(10)
    }
    throw AssertionError("timed out: $what")
}

/** Adds [fragment] to a new started activity, as the app's screens host it, and returns it. */
fun <F : Fragment> hosted(fragment: F): F {
    val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}

/** Pulls [layout] up (load more) or down (refresh) and lets its animation run. */
fun pull(layout: SmartRefreshLayout, up: Boolean) {
    if (up) layout.autoLoadMore() else layout.autoRefresh()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
}

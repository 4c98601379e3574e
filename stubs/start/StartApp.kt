/*
 * The app's start on this machine (not a test): Robolectric is the app's host here. It starts the stand-in
 * server of stubs/server on a free local port, points the app's API settings at it, opens the launcher
 * (WelcomeActivity) as a user does, agrees to the agreement dialog, then walks the main screen's four tabs
 * and prints what each screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xy.callshow.variety.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartApp {

    private fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (!view.isShown) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString().replace("\n", " "))
        if (view is RecyclerView) out.add("[list: ${view.adapter?.itemCount ?: 0} items]")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun show(title: String, root: View) {
        println("== $title")
        texts(root).distinct().take(40).forEach { println("   $it") }
    }

    @Test
    fun start() {
        val port = StubServer.start(0)
        for (type in 1..3) System.setProperty("callshow.api.$type", "http://127.0.0.1:$port/")
        println("stand-in server on http://127.0.0.1:$port/")
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        try {
            val welcome = Robolectric.buildActivity(com.app.main.WelcomeActivity::class.java).setup().get()
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) {
                show("WelcomeActivity: agreement dialog", dialog.window!!.decorView)
                dialog.findViewById<View>(R.id.tv_agree).performClick()
            }
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            println("welcome finished: ${welcome.isFinishing}, next screen: ${next?.component?.className}")
            val main: Activity = Robolectric.buildActivity(com.app.main.MainActivity::class.java, next).setup().get()
            val tabs = listOf(R.id.ll_one to "tab 1", R.id.ll_two to "tab 2", R.id.ll_three to "tab 3", R.id.ll_four to "tab 4")
            for ((id, name) in tabs) {
                main.findViewById<View>(id).performClick()
                settle()
                show("MainActivity $name", main.findViewById(R.id.content))
            }
        } finally {
            StubServer.stop()
        }
    }
}

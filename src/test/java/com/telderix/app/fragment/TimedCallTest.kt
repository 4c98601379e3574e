/*
 * Checks the timed-call flow: the style picker's result, and a fragment that collects a caller
 * name and style and later opens FakeCallActivity. The picker runs as its own activity, and its
 * result is read from its shadow. The fragment's onActivityResult is called directly with the same
 * codes and selectStyle extra, so the two halves meet only through that contract. The main
 * looper's idleFor moves virtual time, so the delayed start is seen without real waiting.
 */
package com.telderix.app.fragment

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.midetia.ggddfc.werfsz.FakeCallActivity
import com.midetia.ggddfc.werfsz.CallStyleActivity
import com.xy.callshow.variety.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import testsupport.hosted
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Job 13: name, number, delay and style chosen; the fake call screen shows them after the delay. */
@RunWith(RobolectricTestRunner::class)
class TimedCallTest {

    @Test
    fun stylePickerAnswersWithChosenStyle() {
        // Saved untouched, it answers the style it was opened with.
        val checked = Robolectric.buildActivity(CallStyleActivity::class.java, Intent().putExtra("style", 2)).setup().get()
        checked.findViewById<View>(R.id.tv_save).performClick()
        // When opened with style 2 and saved without a tap, the picker answers 2.
        assertEquals(2, shadowOf(checked).resultIntent.getIntExtra("selectStyle", 0))

        val picker = Robolectric.buildActivity(CallStyleActivity::class.java, Intent().putExtra("style", 1)).setup()
        val list = picker.get().findViewById<RecyclerView>(R.id.rcv_style)
        // A RecyclerView binds no rows until it is measured and laid out. Without this step,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Tapping adapter position 2 answers style 3, so positions are zero-based and styles are
        // one-based.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        picker.get().findViewById<View>(R.id.tv_save).performClick()
        // 103 is the result code that the fragment test below passes back into onActivityResult.
        assertEquals(103, shadowOf(picker.get()).resultCode)
        assertEquals(3, shadowOf(picker.get()).resultIntent.getIntExtra("selectStyle", 0))
    }

    @Test
    fun timedCallOpensFakeCallScreenAfterTheDelay() {
        val app = RuntimeEnvironment.getApplication()
        // The camera and storage grants, together with the external dir below, let the fragment's
        // storage check pass.
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
        // From API 30 the app's storage gate asks for all-files access on the shared storage.
        ShadowEnvironment.addExternalDir("storage")
        val fragment = hosted(TimedCallFragment())
        val view = fragment.requireView()

        view.findViewById<View>(R.id.rl_select_people).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_select_content).setText("老板")
        dialog.findViewById<View>(R.id.tv_select_confirm).performClick()
        // The confirmed name is written into the people row itself.
        assertEquals("老板", view.findViewById<TextView>(R.id.rl_select_people).text.toString())

        // Request 101 with result 103 and selectStyle 3 imitates the picker's answer without
        // opening it.
        fragment.onActivityResult(101, 103, Intent().putExtra("selectStyle", 3))
        assertEquals("来电样式3", view.findViewById<TextView>(R.id.tv_style).text.toString())

        view.findViewById<View>(R.id.tv_ml_click).performClick()
        // Nothing starts within four minutes, and the start appears within the next one. The delay
        // this click uses is therefore more than four minutes and at most five.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        assertEquals(null, shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(FakeCallActivity::class.java.name, started.component!!.className)

        // The shadow media player needs media info for any data source it is given. Here every
        // source reports 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // The captured intent is replayed, so the call screen receives exactly the extras the
        // fragment put in.
        val call = Robolectric.buildActivity(FakeCallActivity::class.java, started).setup().get()
        // The ring is on by default, so assets/ring.aac plays.
        assertEquals(true, call.isRingPlaying)
        assertEquals("老板", call.findViewById<TextView>(R.id.tv_people).text.toString())
        // The number was never typed in this test, so this value is supplied by the fragment's own
        // flow.
        assertEquals("13812345678", call.findViewById<TextView>(R.id.tv_number).text.toString())
        // The style chosen through onActivityResult is carried to the call screen as its style
        // extra.
        assertEquals(3, started.getIntExtra("style", 0))
    }
}

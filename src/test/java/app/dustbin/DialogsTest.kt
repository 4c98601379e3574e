/*
 * Robolectric tests for the note dialog and several settings dialogs that share one base dialog,
 * all shown on one FragmentActivity. The note test checks that cancelling keeps the typed text as
 * a draft for the next dialog. It also checks that confirming trims the text and stores it in
 * DustbinStore with ids counting up. The settings test records which listener each button calls.
 */
package app.dustbin

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.callshow.phone.PhoneCallSettingDialog
import app.dialog.CancelAccountDialog
import app.dialog.SettingsDialog
import com.xy.callshow.variety.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 17 (notes) and job 18 (settings dialogs) on the one base dialog. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun noteDialogKeepsDraftAndStoresWithNextId() {
        // Cancel closes the first dialog but leaves its text for the next one.
        val first = ToastUtils(activity)
        first.show()
        first.findViewById<EditText>(R.id.edt_content).setText("draft")
        // The counter shows the typed length over the 1000 limit; "draft" is 5 characters.
        assertEquals("5/1000", first.findViewById<TextView>(R.id.tv_count).text.toString())
        first.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertFalse(first.isShowing)

        var stored = 0
        val second = ToastUtils(activity)
        second.setListener(object : ToastUtils.PermissionResult {
            override fun onResult() { stored++ }
        })
        second.show()
        assertEquals("draft", second.findViewById<EditText>(R.id.edt_content).text.toString())
        // Spaces around the text are trimmed before storing, as the "note one" check shows.
        second.findViewById<EditText>(R.id.edt_content).setText(" note one ")
        second.findViewById<TextView>(R.id.tv_sure).performClick()
        assertEquals(1, stored)
        // Index 0 holds the newest note, so after the third dialog stores, it holds id 2.
        assertEquals(1, DustbinStore.getDustbin()[0].id)
        assertEquals("note one", DustbinStore.getDustbin()[0].content)

        val third = ToastUtils(activity)
        third.show()
        third.findViewById<EditText>(R.id.edt_content).setText("note two")
        third.findViewById<TextView>(R.id.tv_sure).performClick()
        assertEquals(2, DustbinStore.getDustbin()[0].id)
    }

    @Test
    fun settingsDialogsRunTheirCallbacks() {
        // Each callback appends a label; the final list shows that each dialog called its own
        // listener, in order.
        val calls = ArrayList<String>()
        DustbinSuccessDialog(activity).apply {
            listener = object : DustbinSuccessDialog.PermissionResult {
                override fun onResult() { calls.add("success") }
            }
            show()
            findViewById<TextView>(R.id.bt_quit).performClick()
        }
        QuitDialog(activity).apply {
            setListener(object : QuitDialog.ConfirmCallback {
                override fun onConfirm() { calls.add("quit") }
            })
            show()
            findViewById<TextView>(R.id.bt_quit).performClick()
        }
        CancelAccountDialog(activity, 1).apply {
            setOnConfirmListener(object : CancelAccountDialog.ConfirmListener {
                override fun onConfirm() { calls.add("cancel") }
            })
            show()
            findViewById<TextView>(R.id.tv_sure).performClick()
        }
        // The open button must both call the listener and close the dialog.
        PhoneCallSettingDialog(activity).apply {
            setListener(object : PhoneCallSettingDialog.OnConfirmListener {
                override fun onConfirm() { calls.add("phone") }
            })
            show()
            findViewById<TextView>(R.id.tv_phone_call_set_open).performClick()
            assertFalse(isShowing)
        }
        // Only the ring entry is clicked, so "call" and "download" must stay out of the list and
        // the dialog must close.
        val settings = SettingsDialog(activity, null)
        settings.setListener(object : SettingsDialog.SettingsListener {
            override fun onCallSettingClick() { calls.add("call") }
            override fun onRingtoneClick() { calls.add("ring") }
            override fun onDownloadClick() { calls.add("download") }
        })
        settings.show()
        settings.findViewById<TextView>(R.id.tv_set_ring).performClick()
        assertEquals(listOf("success", "quit", "cancel", "phone", "ring"), calls)
        assertTrue(!settings.isShowing)
    }
}

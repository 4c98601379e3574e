/*
 * Drives the feedback screen and the settings screen's update check under Robolectric, against a
 * local StubServer whose base URL reaches the app through the callshow.api.1 system property. Each
 * test starts the server before it runs and stops it afterwards. The update test then starts the
 * server again on a temporary copy of its data file in which the version line is replaced. That
 * way the same click on tv_check_update produces a second, different toast.
 */
package com.app.ui.feedback

import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import com.app.ui.mine.SettingActivity
import com.xy.callshow.variety.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import testsupport.waitFor

/** Job 15 (feedback) and job 16 (update check) against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    @Before
    fun startServer() = useServer()

    @After
    fun stopServer() = StubServer.stop()

    private fun useServer() {
        // Port 0 lets StubServer choose a free port. The port it returns is built into the base
        // URL before the test builds any activity.
        System.setProperty("callshow.api.1", "http://127.0.0.1:${StubServer.start(0)}/")
    }

    /**
     * Only the most recent toast is read, so each check has to follow the action that raised it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun feedbackIsCheckedSentAndAnswered() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Fills both fields and taps commit; every validation result below comes from that single
        // click.
        fun submit(phone: String, idea: String) {
            feedback.findViewById<EditText>(R.id.et_phone).setText(phone)
            feedback.findViewById<EditText>(R.id.et_idea).setText(idea)
            feedback.findViewById<View>(R.id.tv_commit).performClick()
        }
        // Ten digits, one fewer than the accepted number used later, is rejected with a toast.
        // Nothing closes the screen.
        submit("1380013800", "很好用")
        assertEquals("请输入正确的手机号码", toast())
        // A valid number with an idea of only spaces is also rejected, so the idea is trimmed
        // before the empty check.
        submit("13800138000", "   ")
        assertEquals("反馈内容或者联系人不能为空", toast())
        assertFalse(feedback.isFinishing)

        submit("13800138000", "很好用")
        // The screen finishes only after the server has answered, so this polls instead of
        // asserting right away.
        waitFor("the backend's answer") { feedback.isFinishing }
        // The toast text is passed as the failure message, so a mismatch shows what was actually
        // said. It must end with the number that was submitted.
        assertTrue(toast(), toast().startsWith("感谢您的功能建议反馈") && toast().endsWith("13800138000"))
    }

    @Test
    fun contactDialogCopiesTheNumber() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.findViewById<View>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_copy).performClick()
        val clip = feedback.getSystemService(ClipboardManager::class.java).primaryClip!!
        // The copy button puts this fixed number into the clipboard's first item.
        assertEquals("123456789", clip.getItemAt(0).text.toString())
        dialog.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateCheckAsksTheBackend() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.tv_check_update).performClick()
        waitFor("already latest") { toast() == "您已是最新版本" }

        // The same entry announces a newer version when the backend has one.
        val dir = Files.createTempDirectory("stub").toFile()
        // Only lines beginning with version| are replaced, here with 9.9 and 9. Every other reply
        // keeps the data of stubs/server/data.txt, and the toast is expected to name V9.9.
        File(dir, "data.txt").writeText(File("stubs/server/data.txt").readLines()
            .joinToString("\n") { if (it.startsWith("version|")) "version|9.9|9|新" else it })
        System.setProperty("stubserver.dir", dir.path)
        // The property is cleared in finally, so it affects only this start even when starting
        // fails.
        try { useServer() } finally { System.clearProperty("stubserver.dir") }
        setting.findViewById<View>(R.id.tv_check_update).performClick()
        waitFor("new version") { toast() == "发现新版本 V9.9" }
    }
}

/*
 * Robolectric tests that open settings dialogs from their screens. The mine screen's set-local
 * entry goes through the permission request dialog, a denial, and the tip dialog that asks again.
 * MessageDialogFragment must show its default message string.
 */
package app.dialog

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.app.main.MessageDialogFragment
import com.app.ui.mine.MineActivity
import com.xy.callshow.variety.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 18: the settings dialogs no other test shows from their screens (SettingResultDialog: VideoActionsTest). */
@RunWith(RobolectricTestRunner::class)
class SettingsDialogsTest {

    /**
     * Runs the queued main-looper tasks so that posted dialog and request steps happen before the
     * checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun mineSetLocalExplainsAsksThenAsksAgain() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // Clicking set-local shows the request dialog at once; its bt_quit fires a request that
        // includes WRITE_EXTERNAL_STORAGE.
        mine.findViewById<View>(R.id.rl_set_local).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask is PermissionRequestDialog)
        ask.findViewById<View>(R.id.bt_quit).performClick()
        idle()
        val request = shadowOf(mine).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))

        // Denied: the tip dialog explains, and its confirm asks again.
        mine.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip is PermissionTipDialog)
        assertTrue(tip.findViewById<TextView>(R.id.permission_tip_wm_content).text.isNotEmpty())
        // The test expects the repeated request from the tip dialog to carry request code 1.
        tip.findViewById<View>(R.id.bt_cancle).performClick()
        assertEquals(1, shadowOf(mine).lastRequestedPermission.requestCode)
    }

    @Test
    fun messageDialogShowsTheDefaultMessage() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = MessageDialogFragment()
        // The fragment's view exists only after the show transaction runs on the main looper,
        // which is why idle comes before requireView.
        dialog.show(activity.supportFragmentManager, "message")
        idle()
        assertEquals(
            activity.getString(R.string.insert_typ_msg),
            dialog.requireView().findViewById<TextView>(R.id.tvMessage).text.toString()
        )
    }
}

/*
 * Robolectric tests for the permission gates and the confirm dialogs, all run on one
 * FragmentActivity. A gate either runs its block at once when the permission is already granted,
 * or shows a PermissionRequestDialog whose bt_quit click fires the system request.
 * answerLastRequest then feeds a grant or a denial back and idles the main looper so the posted
 * steps run. Dialogs are found through ShadowDialog.getLatestDialog and driven by clicking their
 * buttons.
 */
package app.common

import android.Manifest
import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.dialog.DeleteConfirmDialog
import app.dialog.PermissionRequestDialog
import app.dialog.PermissionTipDialog
import app.permission.request.PermissionRequest
import com.xy.callshow.variety.R
import lib.dialog.core.ConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** Issue 8 gates and issue 4 dialogs under Robolectric. */
@RunWith(RobolectricTestRunner::class)
class PermissionGateTest {

    /**
     * JUnit makes a new test instance for each test, so each test starts on a freshly set-up
     * activity.
     */
    private val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Runs every task queued on the main looper; the tests call it after each step whose effect is
     * posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Answers the most recent request with the same result for every permission in it, through the
     * activity's own result callback, as the system would.
     */
    private fun answerLastRequest(result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result }
        )
        idle()
    }

    @Test
    fun grantedGateRunsBlockAtOnce() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        var ran = false
        // With the permission already granted, the block runs synchronously and no dialog is
        // shown, which the null latest dialog confirms.
        activity.checkPermisssion("camera", false, 2) { ran = true }
        assertTrue(ran)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun deniedGateAsksThenShowsTipDialog() {
        var ran = false
        activity.checkPermisssion("camera", false, 2) { ran = true }
        idle()
        val choice = ShadowDialog.getLatestDialog()
        assertTrue(choice is PermissionRequestDialog)
        // Clicking bt_quit is what triggers the system request checked on the next line.
        choice.findViewById<TextView>(R.id.bt_quit).performClick()
        idle()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // A denial leaves the block unrun and leads to the tip dialog instead.
        answerLastRequest(PackageManager.PERMISSION_DENIED)
        assertFalse(ran)
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip is PermissionTipDialog)
        // The tip's settings button leads to the system settings.
        tip.findViewById<TextView>(R.id.bt_cancle).performClick()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun grantedAnswerRunsBlock() {
        var ran = false
        activity.checkPermisssion("camera", false, 2) { ran = true }
        idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bt_quit).performClick()
        idle()
        answerLastRequest(PackageManager.PERMISSION_GRANTED)
        assertTrue(ran)
    }

    @Test
    fun storageGateOnNewSdkFollowsAllFilesAccess() {
        // A device has external storage; Robolectric has none until one is added.
        ShadowEnvironment.addExternalDir("sdcard")
        var ran = false
        // With external storage present and no app-op set, the gate passes at once.
        activity.requestStoragePermission { ran = true }
        assertTrue(ran)

        // Setting all-files access to errored makes the gate show its dialog; that dialog's
        // bt_quit opens the all-files access settings instead of running the block.
        shadowOf(activity.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.applicationInfo.uid,
            activity.packageName, AppOpsManager.MODE_ERRORED
        )
        ran = false
        activity.requestStoragePermission { ran = true }
        idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bt_quit).performClick()
        assertFalse(ran)
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun requestShapesDeliverResult() {
        var granted: Boolean? = null
        // The first request is denied through the system result. Once the permission is granted,
        // the second request delivers true without idling, so a granted permission is answered
        // synchronously.
        PermissionRequest(activity).request(Manifest.permission.READ_CONTACTS).subscribe { granted = it.granted }
        idle()
        answerLastRequest(PackageManager.PERMISSION_DENIED)
        assertEquals(false, granted)
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        PermissionRequest(activity).request(Manifest.permission.READ_CONTACTS).subscribe { granted = it.granted }
        assertEquals(true, granted)
    }

    @Test
    fun confirmDialogsRunTheirCallbacks() {
        var confirmed = 0
        // Type 5 uses the write-settings wording; the sure click must run the listener once and
        // close the dialog.
        val confirm = ConfirmDialog(activity, 5)
        confirm.setConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() { confirmed++ }
        })
        confirm.show()
        confirm.findViewById<TextView>(R.id.tv_confirm_sure).performClick()
        assertFalse(confirm.isShowing)
        val delete = DeleteConfirmDialog(activity)
        delete.setOnConfirmListener(object : DeleteConfirmDialog.ConfirmListener {
            override fun onConfirm() { confirmed++ }
        })
        delete.show()
        // Cancel on the delete dialog must not call its listener, so the count stays at the one
        // from the confirm dialog.
        delete.findViewById<TextView>(R.id.tv_confirm_cancel).performClick()
        assertEquals(1, confirmed)
        assertFalse(delete.isShowing)
    }

    @Test
    fun quickSmsSendsToCaller() {
        // Clicking the second quick reply must send that text by SMS to the number given to the
        // dialog, and then close it.
        val dialog = app.dialog.ToastUtils(activity, "13812345678")
        dialog.show()
        dialog.findViewById<TextView>(R.id.tv_sms_2).performClick()
        val sent = shadowOf(android.telephony.SmsManager.getDefault()).lastSentTextMessageParams
        assertEquals("13812345678", sent.destinationAddress)
        assertEquals("现在不方便接听，有事请发短信。", sent.text)
        assertFalse(dialog.isShowing)
    }
}

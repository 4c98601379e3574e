/*
 * Drives `PermissionGuideActivity` from a state with no permissions granted. Overlay drawing and
 * write-settings are denied through shadows, and runtime permissions are simply never granted. The
 * test grants one permission after another and checks that each row's label flips and the summary
 * count falls by one. The ring row goes through the system write-settings screen and its activity
 * result. The keep-call row goes through an explaining dialog.
 */
package com.torteren.show.call

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.xy.callshow.variety.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.RuntimeEnvironment

/** Job 11: the four permission rows show their state and each is requested. */
@RunWith(RobolectricTestRunner::class)
class PermissionSetupTest {

    @Test
    fun rowsShowStateAndRequestTheirPermission() {
        // Nothing granted yet: no overlay, no write-settings, no runtime permissions, not the dialer.
        val app = RuntimeEnvironment.getApplication()
        // Both special permissions are denied before the activity is set up, because the rows read
        // their state during setup.
        ShadowSettings.setCanDrawOverlays(false)
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val activity = Robolectric.buildActivity(PermissionGuideActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // With nothing granted, the count shows four items, and both rows checked here offer to
        // turn their permission on.
        assertEquals("4项", text(R.id.set_permission_total))
        assertEquals("去开启", text(R.id.tv_modify_incoming_call_ring))
        assertEquals("去开启", text(R.id.tv_running_keep_call_normally))

        // The ring row opens the system's write-settings screen; coming back granted turns it on.
        activity.findViewById<View>(R.id.modify_incoming_call_ring).performClick()
        // The click must start the write-settings screen for a result. That pending request's
        // intent is what is handed back below.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.action)
        // The app-op is switched to allowed before the result is delivered, so the recheck in the
        // result handler sees it granted.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals("已开启", text(R.id.tv_modify_incoming_call_ring))
        // One row granted brings the count from 4 to 3.
        assertEquals("3项", text(R.id.set_permission_total))

        // The keep-call row explains itself first, then asks for the phone permissions.
        shadowOf(activity.application).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ANSWER_PHONE_CALLS
        )
        // The four runtime permissions are granted beforehand, so the open button in the
        // explaining dialog finds them already held and turns the row on at once.
        activity.findViewById<View>(R.id.running_keep_call_normally).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_phone_call_set_open).performClick()
        assertEquals("已开启", text(R.id.tv_running_keep_call_normally))
        // The second granted row brings the count down to 2.
        assertEquals("2项", text(R.id.set_permission_total))
    }
}

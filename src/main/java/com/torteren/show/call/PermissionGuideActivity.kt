/*
 * Shows a guide screen with four permission rows (default dialer, overlay, write settings and the
 * keep-call phone permissions), each showing its current state, plus a total of how many are still
 * missing. initView ties each row and a one-touch button to its request, and loadData paints the
 * initial state. Results come back by two routes. The keep-call runtime request refreshes its own
 * row from its subscription. Screens started for a result land in onActivityResult, which repaints
 * every row and the total. Each refresh asks the checks again rather than caching their answers,
 * so the screen follows whatever the user changed elsewhere.
 */
package com.torteren.show.call

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.callshow.phone.DefaultDialerChecker
import app.callshow.phone.PhoneCallSettingDialog
import app.dialog.PermissionTipDialog
import app.permission.request.PermissionRequest
import app.search.history.PermissionChecks
import app.search.history.TopBarHelper
import com.app.ui.base.BaseActivity
import com.xy.callshow.variety.R

class PermissionGuideActivity : BaseActivity() {

    /**
     * Set only after the keep-call permissions are refused; each refusal makes a new dialog and
     * replaces the old reference.
     */
    private var permissionDialog: PermissionTipDialog? = null

    /**
     * Matched in onActivityResult to tell the write-settings screen apart from the other screens
     * this activity starts.
     */
    private val writeSettingsRequestCode = 1101
    /**
     * updateTotalState resets this to 4 before counting down, so the starting value is only seen
     * before the first loadData.
     */
    private var missingPermissionCount = 5



    override fun getLayoutId(): Int {
        return R.layout.activity_set_permission
    }

    /**
     * Clicks only start requests here; the rows are repainted later, from onActivityResult or the
     * permission subscription.
     */
    override fun initView(savedInstanceState: Bundle?) {
        TopBarHelper.bind(this, findViewById<LinearLayout>(R.id.ll_set_permission_all))
        TopBarHelper.setStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_set_permission_back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.replace_incoming_call_interface).setOnClickListener {
            PermissionChecks.requestReplaceInterface(this)
        }
        findViewById<LinearLayout>(R.id.display_incoming_call_video).setOnClickListener {
            PermissionChecks.requestDisplayVideo(this)
        }
        findViewById<LinearLayout>(R.id.modify_incoming_call_ring).setOnClickListener {
            requestWriteSettings()
        }
        findViewById<LinearLayout>(R.id.running_keep_call_normally).setOnClickListener {
            requestKeepCallPermissions()
        }
        // Fires all four requests back to back. Two of them may start other screens and
        // requestKeepCallPermissions shows a dialog, so they can stack; the order here decides which ends
        // up on top.
        findViewById<TextView>(R.id.tv_one_touch_permission).setOnClickListener {
            PermissionChecks.requestReplaceInterface(this)
            PermissionChecks.requestDisplayVideo(this)
            requestWriteSettings()
            requestKeepCallPermissions()
        }
    }

    /**
     * The total does its own four checks instead of reading the rows, so the row updates may run
     * in any order relative to it.
     */
    override fun loadData() {
        updateReplaceInterfaceState()
        updateDisplayVideoState()
        updateModifyRingState()
        updateKeepCallState()
        updateTotalState()
    }

    @SuppressLint("SetTextI18n")
    private fun updateTotalState() {
        // Example: if the app is the default dialer and overlay is granted but the other two are
        // not, the count is 4 - 1 - 1 = 2, shown as "2项".
        missingPermissionCount = 4
        if (DefaultDialerChecker.isDefaultDialer(this)) {
            missingPermissionCount--
        }
        if (PermissionChecks.hasOverlayPermission(this)) {
            missingPermissionCount--
        }
        if(PermissionChecks.hasWriteSettingsPermission(this)){
            missingPermissionCount--
        }
        if (PermissionChecks.canKeepCall(this)) {
            missingPermissionCount--
        }

        // With every check granted, the one-touch button is hidden because there is nothing left
        // to request.
        if (missingPermissionCount <= 0) {
            findViewById<TextView>(R.id.set_permission_total).text = ""
            findViewById<TextView>(R.id.set_permission_total_state).text = "权限已全部开启"
            findViewById<TextView>(R.id.tv_one_touch_permission).visibility = View.GONE
            // A screen that opened this one for a result learns that all is granted.
            setResult(RESULT_OK)
        } else {
            findViewById<TextView>(R.id.set_permission_total).text = "$missingPermissionCount"+"项"
            findViewById<TextView>(R.id.set_permission_total_state).text = "权限待开启"
            findViewById<TextView>(R.id.tv_one_touch_permission).visibility = View.VISIBLE
        }
    }


    /**
     * Each update*State method follows one pattern. When granted, the status text reads "已开启", the
     * row is disabled so taps no longer reach its click listener, and the text is marked selected
     * for styling. Otherwise all three are reversed, so a permission revoked elsewhere makes the
     * row tappable again.
     */
    private fun updateReplaceInterfaceState() {
        if (DefaultDialerChecker.isDefaultDialer(this)) {
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).text = "已开启"
            findViewById<LinearLayout>(R.id.replace_incoming_call_interface).isEnabled = false
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).text = "去开启"
            findViewById<LinearLayout>(R.id.replace_incoming_call_interface).isEnabled = true
            findViewById<TextView>(R.id.tv_replace_incoming_call_interface).isSelected = false
        }
    }

    private fun updateDisplayVideoState() {
        if (PermissionChecks.hasOverlayPermission(this)) {
            findViewById<TextView>(R.id.tv_display_incoming_call_video).text = "已开启"
            findViewById<LinearLayout>(R.id.display_incoming_call_video).isEnabled = false
            findViewById<TextView>(R.id.tv_display_incoming_call_video).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_display_incoming_call_video).text = "去开启"
            findViewById<LinearLayout>(R.id.display_incoming_call_video).isEnabled = true
            findViewById<TextView>(R.id.tv_display_incoming_call_video).isSelected = false

        }
    }

    private fun updateModifyRingState() {
        if (PermissionChecks.hasWriteSettingsPermission(this)) {
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).text = "已开启"
            findViewById<LinearLayout>(R.id.modify_incoming_call_ring).isEnabled = false
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).text = "去开启"
            findViewById<LinearLayout>(R.id.modify_incoming_call_ring).isEnabled = true
            findViewById<TextView>(R.id.tv_modify_incoming_call_ring).isSelected = false

        }
    }

    private fun updateKeepCallState() {
        if (PermissionChecks.canKeepCall(this)) {
            findViewById<TextView>(R.id.tv_running_keep_call_normally).text = "已开启"
            findViewById<LinearLayout>(R.id.running_keep_call_normally).isEnabled = false
            findViewById<TextView>(R.id.tv_running_keep_call_normally).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_running_keep_call_normally).text = "去开启"
            findViewById<LinearLayout>(R.id.running_keep_call_normally).isEnabled = true
            findViewById<TextView>(R.id.tv_running_keep_call_normally).isSelected = false

        }
    }

    @SuppressLint("CheckResult")
    private fun requestKeepCallPermissions() {
        // Four slots, with index 3 swapped below by API level; WRITE_EXTERNAL_STORAGE is still
        // asked for on every version.
        val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // From Android 8.0 the last slot asks for answering calls instead of reading storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions[3] = Manifest.permission.ANSWER_PHONE_CALLS
        }
        // The system permission prompt only appears after the user confirms this explaining
        // dialog; dismissing it without confirming requests nothing.
        val dialog = PhoneCallSettingDialog(this)
        dialog.setListener(object : PhoneCallSettingDialog.OnConfirmListener {
            override fun onConfirm() {
                val activity = this@PermissionGuideActivity
                // Each emitted result is handled alone. A granted result repaints only the
                // keep-call row and the total, and anything else opens the tip dialog.
                PermissionRequest(activity)
                    .request(*permissions)
                    .subscribe { result ->
                        if (result.granted) {
                            activity.updateKeepCallState()
                            activity.updateTotalState()
                        } else {
                            // Confirming the tip opens the general system Settings screen with
                            // request code 101. Because 101 is not the write-settings code, its
                            // return only triggers the full repaint in onActivityResult, and
                            // cancel does nothing.
                            activity.permissionDialog = PermissionTipDialog(activity, 1)
                            activity.permissionDialog!!.callback = (object : PermissionTipDialog.PermissionResult {
                                override fun confirm() {
                                    val intent = Intent(Settings.ACTION_SETTINGS)
                                    activity.startActivityForResult(intent, 101)
                                }

                                override fun cancel() {
                                }
                            })

                            activity.permissionDialog!!.show()

                        }
                    }
            }
        }     )
        dialog.show()

    }

    /**
     * Returns early when access is already granted, so the one-touch button skips this screen once
     * write settings is allowed.
     */
    private fun requestWriteSettings() {
        try {
            if (PermissionChecks.hasWriteSettingsPermission(this)) {
                return
            }
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            // The package: URI opens the per-app toggle for this app instead of the list of all
            // apps.
            intent.setData(Uri.parse("package:" + packageName))
            startActivityForResult(intent, writeSettingsRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Runs for every request code this activity uses, 1101 and 101 included, and for any other
     * screen started for a result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The write-settings request code re-checks the ring row at once.
        if (requestCode == writeSettingsRequestCode) {
            if (Settings.System.canWrite(this)) {
                updateModifyRingState()
            }
        }
        // The full repaint runs whatever the request code or result code, because a permission may
        // change while the user is in any settings screen.
        updateReplaceInterfaceState()
        updateDisplayVideoState()
        updateModifyRingState()
        updateKeepCallState()
        updateTotalState()
    }

}

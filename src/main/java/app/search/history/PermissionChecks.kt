/*
 * Answers whether groups of permissions are held; each check is true only when every listed
 * permission is granted. It also opens the system screens for the default dialer role and for
 * drawing over other apps. The overlay and write-settings checks count devices below Android 6.0
 * as granted. The request methods start activities for result with their own request codes, so the
 * answer arrives in the activity's onActivityResult.
 */
package app.search.history

import android.Manifest
import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telecom.TelecomManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.common.cameraPermissions
import app.common.storagePermissions

/**
 * 权限状态检查与几项特殊权限（默认电话应用、悬浮窗）的申请入口。
 */
object PermissionChecks {

    /**
     * An empty array passes, since all() on no elements is true.
     */
    fun checkGranted(permissions: Array<String>, context: Context): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun hasStoragePermission(context: Context) = checkGranted(storagePermissions, context)

    fun hasCameraPermission(context: Context) = checkGranted(cameraPermissions, context)

    fun hasOverlayPermission(context: Context) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)

    fun hasWriteSettingsPermission(context: Context) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)

    fun hasPhonePermission(context: Context) =
        checkGranted(arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE), context)

    fun hasContactsPermission(context: Context) = checkGranted(arrayOf(Manifest.permission.READ_CONTACTS), context)

    /**
     * Reports whether this app's own notifications are enabled.
     */
    fun hasNotificationAccess(context: Context) =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun isPhoneStateGranted(context: Context) = checkGranted(arrayOf(Manifest.permission.READ_PHONE_STATE), context)

    fun isCallLogGranted(context: Context) = checkGranted(arrayOf(Manifest.permission.READ_CALL_LOG), context)

    // 来电正常接听：电话状态、拨打电话，8.0 起还有接听电话
    fun canKeepCall(context: Context) = hasPhonePermission(context) &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                    checkGranted(arrayOf(Manifest.permission.ANSWER_PHONE_CALLS), context))

    fun requestReplaceInterface(activity: Activity) {
        // Android 10 and later ask for the dialer role through RoleManager. Older versions use the
        // telecom change-default-dialer intent, naming this package.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.getSystemService(RoleManager::class.java).createRequestRoleIntent(RoleManager.ROLE_DIALER)
        } else {
            Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.packageName)
        }
        activity.startActivityForResult(intent, REQUEST_REPLACE_INTERFACE)
    }

    fun requestDisplayVideo(activity: Activity) {
        // The package URI opens the overlay settings page for this app directly, rather than the
        // general list.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, REQUEST_DISPLAY_VIDEO)
    }

    private const val REQUEST_REPLACE_INTERFACE = 1102
    private const val REQUEST_DISPLAY_VIDEO = 1103
}

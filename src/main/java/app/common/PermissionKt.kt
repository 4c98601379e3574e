/*
 * Gates an action behind storage or camera access. checkPermisssion runs the callback at once when
 * access is already present. Otherwise the permission key passed to SpUtils.isRequested picks
 * between a request dialog that leads to a runtime request, and a tip dialog that leads to
 * settings. On API 30 and up, storage goes to the all-files-access screen instead of a runtime
 * request. The remaining functions are small helpers for permission checks, colours, theme
 * attributes and typed click listeners.
 */
package app.common

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.core.app.CallShowApp

import app.search.history.SpUtils
import app.search.history.PermissionChecks
import app.dialog.PermissionRequestDialog
import app.dialog.PermissionTipDialog
import app.permission.request.PermissionRequest

//STORAGE
val storagePermissions = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)

//CAMERA
val cameraPermissions = arrayOf(CAMERA)

//权限检查
fun FragmentActivity.checkPermisssion(
    permission:String?,//检测模块的总标识
    checkStorage:Boolean,//是否只检查读写权限
    requestCode:Int,//传给提示弹窗
    invoke:(()->Unit)?
){
    // checkStorage picks the test: true checks hasStorageAccess, and false checks the camera
    // permission. Passing either test runs invoke and returns.
    if ((checkStorage && hasStorageAccess()) || (!checkStorage && PermissionChecks.checkGranted(
            cameraPermissions,
            this
        ))){
        invoke?.invoke()
        return
    }

    // A key that isn't marked as requested gets the request dialog; otherwise it gets the tip
    // dialog below.
    if (!SpUtils.isRequested(permission)) {
        val choiceDialog = PermissionRequestDialog(this,requestCode)
        choiceDialog.setConfirmListener(object : PermissionRequestDialog.PermissionResult{
            @SuppressLint("CheckResult")
            override fun onConfirm() {
                // On API 30 and up, storage is granted on the all-files-access screen (request
                // code 1001), so invoke is not called on this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && checkStorage){
                    val toAll = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    startActivityForResult(toAll,1001)
                    return
                }
                val request = PermissionRequest(this@checkPermisssion)
                // Spreads the chosen array into the vararg request; a denied result falls through
                // to the tip dialog.
                request.request(*if (checkStorage)storagePermissions else cameraPermissions
                ).subscribe {
                    if (it.granted)invoke?.invoke()
                    else {
                        this@checkPermisssion.showPermissionDialog(permission,requestCode,checkStorage)
                    }
                }
            }
        })
        choiceDialog.show()
    } else {
        if ((checkStorage && hasStorageAccess()) || (!checkStorage && PermissionChecks.checkGranted(
            cameraPermissions,
            this
        ))){
            invoke?.invoke()
        }else{
            showPermissionDialog(permission, requestCode, checkStorage)
        }
    }
}

/**
 * Confirming sends storage on API 30 and up to all-files access (code 1001), and every other case
 * to the general settings screen (code 101).
 */
fun FragmentActivity.showPermissionDialog(
    permission: String?,
    requestCode: Int,
    checkStorage: Boolean
) {
    val permissionTip = PermissionTipDialog(this,requestCode)
    permissionTip.callback = (object : PermissionTipDialog.PermissionResult{
        override fun confirm() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && checkStorage){
                val toAll = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                startActivityForResult(toAll,1001)
                return
            }
            val toSetting = Intent(Settings.ACTION_SETTINGS)
            startActivityForResult(toSetting, 101)
        }

        override fun cancel() {
            // Resets the key with setRequested(permission, false), which decides the branch the
            // next checkPermisssion call takes.
            SpUtils.setRequested(permission,false)
        }

    })
    permissionTip.show()
}

// 存储是否可用：API 30 以下看读写权限，API 30 起看全部文件访问
fun Context.hasStorageAccess() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager()
    else PermissionChecks.checkGranted(storagePermissions, this)

// 存储权限门：已有则直接执行，否则走 checkPermisssion 的弹窗与申请
fun FragmentActivity.requestStoragePermission(invoke: (() -> Unit)? = null) = checkPermisssion("storage", true, 1, invoke)

fun Activity.attachView(viewGroup: ViewGroup, position: Int = 0) {
}

fun Activity.invokeCallback(callback: (() -> Unit)?) {
    callback?.invoke()
}

fun hasPermission(permission: String): Boolean {
    // Below API 23, permissions are granted at install, so this returns true; otherwise it checks
    // against the application from CallShowApp.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
        CallShowApp.getApplication(),
        permission
    ) == PackageManager.PERMISSION_GRANTED
}

// 多权限检测
fun hasAllPermissions(vararg permissions: String?): Boolean {
    // Returns true for an empty argument list; a null entry throws at the !! assertion.
    return permissions.all { hasPermission(it!!) }
}

// 安全取色
fun Context.getColorCompat(resId: Int): Int =
    ContextCompat.getColor(this, resId)

fun View.colorFromRes(resId: Int): Int = context.getColorCompat(resId)

/**
 * Fills this TypedValue from theme with resolveRefs set to true, then returns its resourceId, a
 * resource id rather than a resolved colour value.
 */
fun TypedValue.resolveColorAttr(attr: Int, theme: Resources.Theme) = this.apply {
    theme.resolveAttribute(
attr, this,
        true
    )
}.resourceId

/**
 * The cast hands the listener the receiver typed as T instead of a plain View.
 */
fun <T: View> T.click(block: (T) -> Unit) = setOnClickListener { block(it as T) }

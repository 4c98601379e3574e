/*
 * Asks the system again for the storage permission set on the given activity, using request code
 * 1.
 */
package app.search.history

import android.app.Activity
import androidx.core.app.ActivityCompat
import app.common.storagePermissions

/**
 * 存储权限的检查与再次申请（个人中心“设置本地视频”用）。
 */
object BaseDialog {
    fun requestPermissions(activity: Activity) =
        ActivityCompat.requestPermissions(activity, storagePermissions, 1)
}

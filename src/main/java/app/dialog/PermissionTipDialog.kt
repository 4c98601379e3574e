/*
 * Shows a dimmed dialog that tells the user which permission is missing and where in system
 * settings to turn it on. onCreate picks the title and content text from permissionType. Each of
 * the two buttons reports back through the optional callback and then dismisses the dialog.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.xy.callshow.variety.R
import com.xy.callshow.variety.R.id
import app.common.attachView

class PermissionTipDialog(context: Context, var permissionType: Int) : BaseDialog(context) {
    private var context: Context? = context

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_permisson_get
    }

    /**
     * The context passed to the constructor must be an Activity, because onCreate casts it to one
     * before attaching a view to the fl_container frame.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        (context as Activity).attachView(findViewById<FrameLayout>(id.fl_container), 1)
        // Permission type codes: 1 and 5 storage, 2 camera, 3 location, 4 SMS
        when (permissionType) {
            // A code outside 1–5 matches no branch, so the title and content keep the layout's
            // defaults (the storage hint of the local video entry).
            2 -> {
                findViewById<TextView>(id.permission_tip_wm_title).text = "无法使用相机"
                // The content text is a settings path with the app_name string inserted in the
                // middle, so the path names this app.
                findViewById<TextView>(id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + context?.resources?.getString(R.string.app_name) + "】>【权限】>【相机】中启用照相机"
            }
            4 -> {
                findViewById<TextView>(id.permission_tip_wm_title).text = "无法使用发短信权限"
                findViewById<TextView>(id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + context?.resources?.getString(R.string.app_name) + "】>【权限】>【信息】> 启用发送短信"
            }
            3 -> {
                findViewById<TextView>(id.permission_tip_wm_title).text = "无法使用位置权限"
                findViewById<TextView>(id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + context?.resources?.getString(R.string.app_name) + "】>【权限】>【位置】中启用位置权限"
            }
            1, 5 -> {
                findViewById<TextView>(id.permission_tip_wm_title).text = "无法使用存储权限"
                findViewById<TextView>(id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + context?.resources?.getString(R.string.app_name) + "】>【权限】>【存储】中启用照片存储权限"
            }
        }
        // The bt_cancle button calls confirm, not cancel. If no callback is set, a tap only
        // dismisses the dialog.
        findViewById<TextView>(id.bt_cancle).setOnClickListener {
            callback?.confirm()
            dismiss()
        }
        // The bt_quit button calls cancel and then dismisses the dialog.
        findViewById<TextView>(id.bt_quit).setOnClickListener {
            callback?.cancel()
            dismiss()
        }
    }

    override fun getHeaderView(): Nothing? {
        return null
    }

    override fun getFooterView(): Nothing? {
        return null
    }


    interface PermissionResult {
        fun cancel()
        fun confirm()
    }

    /**
     * This starts as null, so the caller must assign it before the user taps a button for the
     * result to reach the caller.
     */
    var callback: PermissionResult? = null
}

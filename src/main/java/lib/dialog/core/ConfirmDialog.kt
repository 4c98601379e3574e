/*
 * Asks the user whether to go and turn on a permission: type 5 shows the wording for modifying
 * system settings, and any other type shows the general settings wording. The sure button runs the
 * listener and then dismisses; cancel only dismisses. The companion's show wires the listener to
 * open this app's details page in system settings.
 */
package lib.dialog.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import app.dialog.BaseDialog
import com.xy.callshow.variety.R

/**
 * 确认弹窗：type 5 询问是否去开启“修改系统设置”，其他为去系统设置开启权限；确定先回调再关闭，取消只关闭。
 */
class ConfirmDialog(activity: Activity, private val type: Int = 0) : BaseDialog(activity) {

    /**
     * Null until setConfirmListener is called; without a listener the sure button only closes the
     * dialog.
     */
    private var confirmListener: OnConfirmListener? = null

    fun setConfirmListener(listener: OnConfirmListener) {
        confirmListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_confirm_common

    override fun getDimAmount(): Float = 0.8f

    override fun onCreate() {
        findViewById<TextView>(R.id.tv_confirm_content).text = when (type) {
            5 -> "设置铃声需要开启“修改系统设置”权限，是否前往开启？"
            else -> "该功能需要的权限未开启，是否前往系统设置开启？"
        }
        findViewById<TextView>(R.id.tv_confirm_sure).setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm_cancel).setOnClickListener { dismiss() }
    }

    interface OnConfirmListener {
        fun onConfirm()
    }

    companion object {
        /** 确定后打开本应用的系统设置页 */
        fun show(activity: Activity) {
            // Uses the default type 0, so the general permission wording appears.
            val dialog = ConfirmDialog(activity)
            dialog.setConfirmListener(object : OnConfirmListener {
                override fun onConfirm() {
                    activity.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
                    )
                }
            })
            dialog.show()
        }
    }
}

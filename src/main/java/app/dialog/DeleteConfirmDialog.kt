/*
 * Confirmation dialog on the shared confirm layout with delete wording. The sure button calls the
 * registered listener and then closes; with no listener set it only closes. Cancel only closes.
 */
package app.dialog

import android.content.Context
import android.widget.TextView
import com.xy.callshow.variety.R

/**
 * 删除确认：确定先回调再关闭，取消只关闭。
 */
class DeleteConfirmDialog(context: Context) : BaseDialog(context) {

    private var confirmListener: ConfirmListener? = null

    fun setOnConfirmListener(listener: ConfirmListener) {
        confirmListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_confirm_common

    override fun getDimAmount(): Float = 0.8f

    override fun onCreate() {
        findViewById<TextView>(R.id.tv_confirm_content).text = "确定删除选中的来电秀吗？"
        findViewById<TextView>(R.id.tv_confirm_sure).text = "删除"
        // The listener runs before dismiss, so the caller acts while the dialog is still showing.
        findViewById<TextView>(R.id.tv_confirm_sure).setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm_cancel).setOnClickListener { dismiss() }
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}

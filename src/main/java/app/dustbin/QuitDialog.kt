/*
 * Confirmation dialog on BaseDialog using the dialog_quit layout. The quit button calls the
 * registered ConfirmCallback, if there is one, and then dismisses the dialog. The cancel button
 * only dismisses it.
 */
package app.dustbin

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import app.dialog.BaseDialog
import com.xy.callshow.variety.R

/**
 * 退出App的dialog
 */
class QuitDialog(context: Context) : BaseDialog(context) {
    /**
     * Both titleView and messageView always return null; the layout's buttons are reached only
     * through findViewById in onCreate.
     */
    val titleView: Void?
        get() = null
    val messageView: Void?
        get() = null
    override fun getLayoutId(): Int
        = R.layout.dialog_quit

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }

    /**
     * dialog背景黑色透明度
     */
    override fun getDimAmount(): Float {
        return 0.8f
    }

    /**
     * Set through setListener; while it is null, the quit button only dismisses the dialog.
     */
    private var listener: ConfirmCallback? = null

    fun setListener(listener: ConfirmCallback?) {
        this.listener = listener
    }

    /**
     * 退出程序回调
     */
    interface ConfirmCallback {
        fun onConfirm()
    }
}

/*
 * Builds a tip dialog from dialog_phone_call_tip with no header or footer and a width ratio of
 * 0.8. The open button runs the confirm listener, if one is set, and then dismisses the dialog.
 * The close icon only dismisses it. The listener can be replaced at any time before a tap.
 */
package app.callshow.phone

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.dialog.BaseDialog
import com.xy.callshow.variety.R

class PhoneCallSettingDialog(context: Context) : BaseDialog(context) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * When null, a tap on the open button only dismisses the dialog.
     */
    private var listener: OnConfirmListener? = null
    private val layoutId = R.layout.dialog_phone_call_tip


    fun setListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onCreate() {
        findViewById<TextView>(R.id.tv_phone_call_set_open).setOnClickListener {
            // The listener runs before dismiss, so it can still act while the dialog is showing.
            listener?.onConfirm()

            dismiss()
        }
        findViewById<ImageView>(R.id.iv_phone_call_set_close).setOnClickListener { dismiss() }
    }

    override fun getHeaderView(): Nothing? {
        return null
    }

    override fun getFooterView(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

}

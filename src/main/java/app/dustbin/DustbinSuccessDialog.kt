/*
 * Shows a success dialog built from dialog_dustbin_success, with the background dimmed by 0.8 and
 * no enter or exit animation; its quit button reports back through an optional listener and then
 * closes the dialog.
 */
package app.dustbin

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.xy.callshow.variety.R

import app.dialog.BaseDialog

class DustbinSuccessDialog(context: Context) :
    BaseDialog(context) {
    private val layoutRes = R.layout.dialog_dustbin_success

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        // The listener runs before dismiss; with no listener set, the button only closes the
        // dialog.
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            listener?.onResult()
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return layoutRes
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    /**
     * Null until the caller assigns it, in which case no callback fires.
     */
    var listener : PermissionResult? = null

    interface PermissionResult{
        fun onResult()
    }
}

package app.dustbin

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.xy.callshow.variety.R

import app.dialog.ActivityDialog

class DustbinSuccessDialog(context: Context) :
    ActivityDialog(context) {
    private val layoutRes = 2131492931

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Closing notifies the listener first, if one is set, then dismisses.
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            if (listener != null){
                listener!!.onResult()
            }
            dismiss()
        }
    }

    override fun layoutId(): Int {
        return layoutRes
    }

    override fun enterAnimator(): Void? {
        return null
    }

    override fun exitAnimator(): Void? {
        return null
    }

    override fun dimAmount(): Float {
        return 0.8f
    }

    /**
     * If this is null, the button only dismisses.
     */
    var listener : PermissionResult? = null

    interface PermissionResult{
        fun onResult()
    }
}

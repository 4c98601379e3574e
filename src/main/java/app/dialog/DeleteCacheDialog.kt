/*
 * Shows a cancelable confirm dialog for deleting the cache. onCreate inflates the layout and calls
 * updateView, which attaches a view into a container through the activity and routes the three
 * buttons to onClick. Only the confirm button reaches the registered ConfirmListener, and every
 * button then dismisses.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.xy.callshow.variety.R

import app.common.attachView

class DeleteCacheDialog(context: Activity) : Dialog(context, R.style.common_dialog2),
    View.OnClickListener {

    private var confirmListener: ConfirmListener? = null
    val activity: Activity = context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_cache_layout)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Must follow setContentView, because the lookups in updateView would return null before
        // it, and the !! would then throw.
        updateView()
    }

    fun setConfirmListener(confirmListener: ConfirmListener) {
        this.confirmListener = confirmListener
    }

    fun updateView() {

        activity.attachView(findViewById<FrameLayout>(R.id.fy_delete_cache), 1)
        findViewById<TextView>(R.id.confirm)!!.setOnClickListener(this)

        findViewById<TextView>(R.id.cancel)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.cancel_img)!!.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.confirm -> {
                // The listener is optional, so with none set the confirm button just closes the
                // dialog, like cancel.
                confirmListener?.onConfirm()
                dismiss()
            }
            R.id.cancel -> {
                dismiss()
            }
            R.id.cancel_img -> {
                dismiss()
            }

        }
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}

/*
 * Shows a settings menu whose three buttons report to an optional SettingsListener and then close
 * the dialog. The call-setting button first opens a PermissionRequestDialog and reports and closes
 * only from that dialog's confirm callback; the ringtone and download buttons report and close at
 * once.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import app.common.attachView
import app.search.history.ClickUtils.bind
import com.ringdata.model.RingResponse
import com.xy.callshow.variety.R

class SettingsDialog(private val activity: Activity, data: RingResponse.Data?) :
    BaseDialog(activity) {

    /**
     * Nullable and read at click time; if setListener is never called, the ringtone and download
     * buttons still dismiss but report nothing.
     */
    private var listener: SettingsListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_setting
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }


    override fun onCreate() {
        val flAContainer = findViewById<FrameLayout>(R.id.fl_a_container)
        activity.attachView(flAContainer, 1)

        bind(findViewById<TextView>(R.id.tv_set_cl)) {
            // The 7 is passed to PermissionRequestDialog unchanged; its meaning lies in that class.
            val choiceDialog = PermissionRequestDialog(activity, 7)
            // Confirming the nested request dialog closes this settings dialog too, right after the
            // call-setting callback runs.
            choiceDialog.setConfirmListener(object :PermissionRequestDialog.PermissionResult{
                override fun onConfirm() {
                    listener?.onCallSettingClick()
                    dismiss()
                }

            })
            // This dialog stays open while the nested one shows; only the nested confirm path
            // reaches onCallSettingClick.
            choiceDialog.show()
        }

        // The listener is called first, then dismiss, the same order as in the call-setting path.
        bind(findViewById<TextView>(R.id.tv_set_ring)) {
            listener?.onRingtoneClick()
            dismiss()
        }

        bind(findViewById<TextView>(R.id.tv_set_download)) {

            listener?.onDownloadClick()
            dismiss()
        }

    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    /**
     * Passing null clears the listener; whatever value is set when a button is tapped is the one
     * used.
     */
    fun setListener(callback: SettingsListener?) {
        listener = callback
    }

    interface SettingsListener {
        fun onCallSettingClick()

        fun onRingtoneClick()

        fun onDownloadClick()
    }

}

/*
 * Reports whether a call-screen setting succeeded. Status 0 shows the success icon and text, and
 * any other value shows the failure ones. Back presses and outside taps cannot close the dialog,
 * so the confirm text is the only way out. It calls the optional ConfirmListener before
 * dismissing.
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

/**
 * 来电设置成功
 */
class SettingResultDialog(activity: Activity, status: Int = 0) :
    Dialog(activity, R.style.common_dialog2),
    View.OnClickListener {

    private var confirmListener: ConfirmListener? = null

    //0设置成功1：设置失败
    private var status: Int = 0
    private var activity: Activity = activity

    init {
        this.status = status
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_setting_result_layout)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        updateView()
    }


    fun setConfirmListener(confirmListener: ConfirmListener) {
        this.confirmListener = confirmListener
    }

    fun updateView() {
        if (status == 0) {
            findViewById<ImageView>(R.id.settingIcon)!!.setImageResource(R.drawable.icon_setting_result_success)
            findViewById<TextView>(R.id.tv_text)!!.text = "尊享奇妙来电"
        } else {
            findViewById<ImageView>(R.id.settingIcon)!!.setImageResource(R.drawable.icon_setting_result_fail)
            findViewById<TextView>(R.id.tv_text)!!.text = "未开通相应权限，设置失败"
        }
        findViewById<TextView>(R.id.comfirmText)!!.setOnClickListener(this)
        // Runs after the icon and text are set. It uses the activity given to the constructor and
        // the fl_setting_show_container frame.
        activity.attachView(findViewById<FrameLayout>(R.id.fl_setting_show_container), 1)


    }

    override fun onClick(v: View?) {
        // Only the confirm text is registered as a click source, so onClick does not check which
        // view was tapped.
        confirmListener?.onConfirm()
        dismiss()
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}

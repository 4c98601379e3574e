/*
 * Dialog offering three preset messages. Tapping one sends its text as an SMS to the phone number
 * given at construction and then closes; cancel closes without sending.
 */
package app.dialog

import android.app.Activity
import android.telephony.SmsManager
import android.widget.TextView
import com.xy.callshow.variety.R

/**
 * 来电快捷短信：点一条预设短信即发给来电号码并关闭。
 */
class ToastUtils(activity: Activity, private val phone: String?) : BaseDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_quick_sms

    override fun getDimAmount(): Float = 0.8f

    override fun onCreate() {
        for (id in intArrayOf(R.id.tv_sms_1, R.id.tv_sms_2, R.id.tv_sms_3)) {
            val item = findViewById<TextView>(id)
            item.setOnClickListener {
                @Suppress("DEPRECATION")
                SmsManager.getDefault().sendTextMessage(phone, null, item.text.toString(), null, null)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_sms_cancel).setOnClickListener { dismiss() }
    }
}

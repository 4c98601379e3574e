/*
 * Shows an account-cancellation dialog whose title, confirm label and body text depend on the
 * constructor's mode. onCreate fills the texts and binds both buttons; confirm calls the
 * ConfirmListener, if one is set, then dismisses.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import app.common.attachView
import app.search.history.ClickUtils.bind
import com.xy.callshow.variety.R

class CancelAccountDialog(private val context: Context, private val mode: Int) : BaseDialog(context) {

    /**
     * Read only at click time, so it may be set any time before confirm is tapped.
     */
    var confirmListener: ConfirmListener? = null
        private set

    fun setOnConfirmListener(listener: ConfirmListener) {
        confirmListener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_cancel_account
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }


    override fun onCreate() {
        val fyDelete = findViewById<FrameLayout>(R.id.fy_delete)
        (context as Activity).attachView(fyDelete, 1)

        // Mode 1 gives the final-confirmation wording; any other value takes the else branch.
        // Html.fromHtml renders the font tag as a red span inside the body text.
        if (mode == 1) {
            findViewById<TextView>(R.id.tv_sure).text = "确定"
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销")
        } else{
            findViewById<TextView>(R.id.tv_sure).text = "注销"
            findViewById<TextView>(R.id.tv_title).text = "注销提示"
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }

        // The listener runs before dismiss; with none set, confirm only closes the dialog.
        bind(findViewById<TextView>(R.id.tv_sure)) {
            confirmListener?.onConfirm()
            dismiss()
        }

        bind(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }

    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    interface ConfirmListener {
        fun onConfirm()
    }

}

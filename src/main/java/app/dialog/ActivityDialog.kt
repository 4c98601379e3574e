/*
 * Shows a title-less consent dialog with a transparent background that spans the screen width. Its
 * text links to the privacy policy and user agreement pages, and the user's choice is reported
 * through PermissionResult. Callers use show, which builds the dialog only when an activity is
 * given, sets the listener and owner activity, then shows it; onCreate then sizes the window and
 * wires the views in initViews. Link taps go through AgreementLauncher, which may store a click
 * flag before opening the matching web page.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.common.util.SpanUtils
import com.xy.callshow.variety.R
import app.search.history.ChannelUtils
import app.search.history.SpUtils
import app.web.WebLauncher

class ActivityDialog(context: Context) : Dialog(context) {
    /**
     * Set by show before the dialog appears; both button handlers require it to be non-null when
     * tapped.
     */
    var listener: PermissionResult? = null

    interface PermissionResult {
        fun onAgree()
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement)
        // Touching outside does not close the dialog, so it is left only through the buttons or
        // the back key.
        setCanceledOnTouchOutside(false)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        initViews()
    }

    /**
     * Returns true for every key, so none reaches default handling; back finishes the owner
     * activity instead of just closing the dialog, and does nothing if no owner is set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    fun initViews() {
        val title = findViewById<TextView>(R.id.tv_title)
        title.setText("欢迎使用" + context.getString(R.string.app_name))

        // agreement span
        val agreement = findViewById<TextView>(R.id.tv_agreement)!!
        // A transparent highlight keeps a tapped link from showing a colored pressed background.
        agreement.setHighlightColor(Color.TRANSPARENT)
        val agreementText = findViewById<TextView>(R.id.tv_agreement)
        val ssb = SpanUtils.with(agreementText)
        ssb.append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
        ssb.append("《隐私政策》")
        ssb.setForegroundColor(Color.parseColor("#53CBF4"))
        // Set right after the privacy title so the color and click handling go with that segment;
        // updateDrawState re-applies the blue after super, which would otherwise use the default
        // link color.
        ssb.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementLauncher.openPrivacyAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.parseColor("#53CBF4"))
                ds.setUnderlineText(true)
            }
        })
        ssb.append("和")
        ssb.append("《用户服务协议》")
        ssb.setForegroundColor(Color.parseColor("#53CBF4"))
        ssb.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementLauncher.openUserAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.parseColor("#53CBF4"))
                ds.setUnderlineText(true)
            }
        })
        ssb.append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
        // Finishes the builder so the assembled styled text is applied to agreementText.
        ssb.create()

        // cancel
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Cancel leaves the dialog open; closing it or leaving the screen is up to the
            // listener.
            listener!!.onCancel()
        }

        // agree
        findViewById<LottieAnimationView>(R.id.tv_agree).setOnClickListener {
            listener!!.onAgree()
            // The listener is notified before the dialog is dismissed.
            dismiss()
        }
    }

    companion object {
        /**
         * With a null activity nothing is created or shown; the owner activity set here is the one
         * the back key finishes.
         */
        fun show(activity: Activity?, listener: PermissionResult?) {
            var dialog: ActivityDialog? = null
            if (activity != null) {
                dialog = ActivityDialog(activity)
            }
            if (dialog != null) {
                dialog.listener = listener
                dialog.setOwnerActivity(activity!!)
                dialog.show()
            }
        }
    }

    internal object AgreementLauncher {
        fun openPrivacyAgreement(context: Context) {
            val channel = ChannelUtils.getChannel(context)
            // Channels whose name contains "lm" skip storing the flag, but every channel still
            // opens the page.
            if (!channel.contains("lm")) {
                SpUtils.put("agreementDialogIsClick", true)
            }
            WebLauncher.openWebPage(context, "privacy_agreement", "隐私协议", 1)
        }

        fun openUserAgreement(context: Context) {
            val channel = ChannelUtils.getChannel(context)
            if (!channel.contains("lm")) {
                SpUtils.put("agreementDialogIsClick", true)
            }
            WebLauncher.openWebPage(context, "user_agreement", "用户协议", 1)
        }
    }
}

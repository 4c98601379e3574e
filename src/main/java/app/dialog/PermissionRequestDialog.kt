/*
 * Builds a permission prompt whose message depends on the type number. The constructor stores the
 * type and context, and the overrides give BaseDialog the layout, a 0.8 dim amount and no header
 * or footer. onCreate fills in the message and wires the two buttons. Only the agree button
 * reaches PermissionResult, and both buttons dismiss.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

import com.xy.callshow.variety.R

import app.common.attachView

/**
 * 权限请求弹框
 */
class PermissionRequestDialog(context: Context, type: Int = 1) :
    BaseDialog(context) {

    private var confirmListener: PermissionResult? = null

    //1 来电 2拍摄 3 天气
    private var type: Int = 1


    override fun getFooterView(): Nothing? {
        return null
    }

    private var context: Context? = null

    init {
        this.type = type
        this.context = context
    }


    override fun getDimAmount(): Float {
        return 0.8f;
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_permission_request_layout
    }

    override fun getHeaderView(): Nothing? {
        return null
    }

    fun setConfirmListener(confirmListener: PermissionResult) {
        this.confirmListener = confirmListener
    }

    /**
     * The context passed to the constructor must be an Activity, or this cast throws
     * ClassCastException before any text is set.
     */
    override fun onCreate() {
        (context as Activity).attachView(findViewById<FrameLayout>(R.id.fl_container), 1)

        // Types 1, 2, 3, 5, 6, 7 and 8 each set their own message. For any other value, such as 4,
        // the text from the layout is left unchanged.
        if (type == 1) {
            findViewById<TextView>(R.id.tv_content).text =
                "“" + context?.resources?.getString(R.string.app_name) + "”" + "请求访问您的照片与音视频，用于用户来电视频、铃声的播放和显示"
        } else if (type == 2) {
            findViewById<TextView>(R.id.tv_content).text =
                "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能"
        } else if (type == 3) {
            findViewById<TextView>(R.id.tv_content).text =
                "需要访问您的“定位权限”，基于您的位置信息提供当地天气信息，请开启权限"

        } else if (type == 5) {
            findViewById<TextView>(R.id.tv_content).text =
                "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限"

        } else if (type == 6) {
            findViewById<TextView>(R.id.tv_content).text =
                "“" + context?.resources?.getString(R.string.app_name) + "”需要获取您的设备信息权限,用于读取设备号码，保证您的图片、音视频在手机上正常使用"
        } else if (type == 7) {
            findViewById<TextView>(R.id.tv_content).text =
                "开通连续包月业务即可设置彩铃，是否开通？"
            // Only type 7 relabels the buttons, to refuse and agree, because its message asks the
            // user to subscribe rather than to grant a permission.
            findViewById<TextView>(R.id.bt_cancle).text = "拒绝"
            findViewById<TextView>(R.id.bt_quit).text = "同意"

        } else if (type == 8) {
            findViewById<TextView>(R.id.tv_content).text =
                "“花样彩铃”请求访问您的短信权限，用于用户快捷发送短信"

        }

        // bt_quit is the confirming button, so it calls the listener, if one is set, before it
        // closes the dialog.
        findViewById<TextView>(R.id.bt_quit)!!.setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.bt_cancle)!!.setOnClickListener {

            dismiss()
        }
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed to setConfirmListener.
     */
    fun interface PermissionResult {
        fun onConfirm()
    }
}

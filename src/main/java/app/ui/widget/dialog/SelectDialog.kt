/*
 * Full-width transparent dialog with one text field. Type 1 changes the title and switches the
 * keyboard to phone input; any other type keeps the layout's own title and input type. The confirm
 * button trims the text and passes it to the listener set through setListener, then closes.
 */
package app.ui.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.xy.callshow.variety.R

/**
 * Asks for the fake caller's name (type 0) or number (type 1) and hands the entered text to the
 * listener.
 */
class SelectDialog(activity: Activity, private val type: Int) : Dialog(activity) {
    fun interface OnClickListener {
        fun onClick(content: String)
    }

    private var listener: OnClickListener? = null

    fun setListener(listener: OnClickListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_select_call)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // MATCH_PARENT makes the dialog span the screen width, and the height follows the content.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val input = findViewById<EditText>(R.id.et_select_content)
        if (type == 1) {
            findViewById<TextView>(R.id.tv_select_title).text = "来电号码"
            input.inputType = InputType.TYPE_CLASS_PHONE
        }
        // Empty text changes nothing; the dialog stays open until something is entered or it is
        // cancelled.
        findViewById<TextView>(R.id.tv_select_confirm).setOnClickListener {
            // Trimming means text made only of spaces is ignored. For example, "  " does nothing,
            // while " Tom " is passed on as "Tom".
            val content = input.text.toString().trim()
            if (!TextUtils.isEmpty(content)) {
                listener?.onClick(content)
                dismiss()
            }
        }
        // Cancel closes the dialog without calling the listener.
        findViewById<TextView>(R.id.tv_select_cancel).setOnClickListener { dismiss() }
    }
}

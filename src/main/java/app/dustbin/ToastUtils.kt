/*
 * Shows a dialog for writing a note; the note's text is kept as a draft in SpUtils under
 * "dustbin_history" and, when confirmed, is stored as a new DustbinItem in DustbinStore. onCreate
 * picks the next id, restores any draft, keeps an "n/1000" character counter up to date and wires
 * the cancel and confirm buttons. Cancel saves the current text as the draft and closes the
 * dialog. Confirm ignores blank text; otherwise it clears the draft, stores the item and its id,
 * notifies the listener and closes. The id chosen in onCreate is read later by saveToDustbin, so
 * onCreate must run before confirm is pressed.
 */
package app.dustbin

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.FrameLayout
import android.widget.TextView

import android.widget.EditText
import com.xy.callshow.variety.R

import app.search.history.SpUtils
import app.common.attachView
import app.common.click
import app.common.invokeCallback

import app.dialog.BaseDialog

class ToastUtils(mContext: Context) :
    BaseDialog(mContext) {
    val mContext: Context = mContext
    /**
     * Set once in onCreate and reused by saveToDustbin, so every item saved from this dialog
     * instance gets the same id.
     */
    var id = 0
    /**
     * Last id handed out, kept under "dustbin_id" so numbering carries on between dialogs.
     */
    private fun dustbinId(): Int {
        return SpUtils.getInt("dustbin_id")
    }

    private fun saveDustbinId(id: Int) {
        SpUtils.putInt("dustbin_id", id)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        val mainFrameLayout = findViewById<FrameLayout>(R.id.fl_ad_delete_wardrobe)
        (mContext as Activity).attachView(mainFrameLayout, 1)
        // Next id: 1 for an empty dustbin, otherwise one past the last saved id
        id = if (DustbinStore.getDustbin().size == 0) 1 else dustbinId() + 1
        // A saved draft refills the editor and sets the counter; without one, tv_count is not
        // touched here.
        if (!TextUtils.isEmpty(SpUtils.getString("dustbin_history"))) {
            findViewById<EditText>(R.id.edt_content)
                .setText(SpUtils.getString("dustbin_history"))
            // The counter shows the raw length, spaces included, e.g. a 42-character draft shows
            // "42/1000".
            findViewById<TextView>(R.id.tv_count).text =
                findViewById<EditText>(R.id.edt_content).text
                    .toString().length.toString() + "/" + "1000"
        }
        findViewById<EditText>(R.id.edt_content).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            // Recounts the whole text after each edit, so typing a third character shows "3/1000".
            override fun afterTextChanged(editable: Editable) {
                findViewById<TextView>(R.id.tv_count).text =
                    findViewById<EditText>(R.id.edt_content).text
                        .toString().length.toString() + "/" + "1000"
            }
        })
        // The draft is overwritten even when the box is empty, which drops any older draft.
        findViewById<TextView>(R.id.tv_cancel).click {
            (mContext as Activity).invokeCallback {
                // Keep the unsent text as a draft before closing
                SpUtils.putString(
                    "dustbin_history",
                    findViewById<EditText>(R.id.edt_content)
                        .text.toString()
                )
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_sure).click {
            // Whitespace-only text returns here, and the dialog stays open with nothing saved.
            if (TextUtils.isEmpty(
                    findViewById<EditText>(
                        R.id.edt_content
                    ).text.toString().trim()
                )
            ) return@click
            // Clears the draft so that the next dialog opens empty.
            SpUtils.putString("dustbin_history", "")
            saveToDustbin()
            // Runs only after DustbinStore.addItem, and is skipped when setListener was never
            // called.
            listener?.onResult()
            dismiss()
        }
    }

    fun setListener(listener: PermissionResult){
        this.listener = listener
    }
    private var listener : PermissionResult? = null

    interface PermissionResult{
        fun onResult()
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    /**
     * Saves the id first and then the trimmed text as the item. For example, after id 5 is saved,
     * the next dialog opened over a non-empty dustbin takes 6. An empty dustbin restarts the
     * numbering at 1.
     */
    private fun saveToDustbin() {
        saveDustbinId(id)
        val dustbinItem = DustbinItem()
        dustbinItem.id = id
        dustbinItem.content = findViewById<EditText>(R.id.edt_content).text.toString().trim()
        DustbinStore.addItem(dustbinItem)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_dustbin_note
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }
}

/*
 * Collects a feedback message, an 11-character contact number and a feedback category, then hands
 * them to the view model as one request. initView wires the text watchers, the radio group and the
 * buttons. onFeedbackTypeChanged keeps feedbackType in step with the checked option, and
 * onSubmitClick validates the fields and builds the request from the current text and that field.
 * observeData subscribes to the view model's submit result, and any emitted message is shown
 * before the activity finishes. A separate contact dialog is created on first use and reused for
 * later openings.
 */
package com.app.ui.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.app.ui.base.BaseVMActivity
import com.app.model.FeedbackRequest
import com.model.feedback.FeedbackViewModel
import com.xy.callshow.variety.R

import app.search.history.AppVersion
import app.search.history.DeviceUtils
import app.search.history.SpUtils
import app.search.history.StringUtils
import app.search.history.TopBarHelper
import app.search.history.ToastUtils
import androidx.lifecycle.ViewModelProvider

class FeedbackActivity : BaseVMActivity<FeedbackViewModel>() {

    /**
     * Category code sent with each request. It starts at 1, the same value rb_jy selects, so
     * submitting without touching the radio group sends 1.
     */
    var feedbackType = 1
    /**
     * Stays null until the first showContactDialog call creates it; after that the same instance
     * is kept and reused.
     */
    var feedbackDialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun createViewModel(): FeedbackViewModel {
        return ViewModelProvider(this).get(FeedbackViewModel::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        TopBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_top))
        TopBarHelper.setStatusBar(this, true)
        // Both preference flags are set to true every time this screen is set up, whatever they
        // held before.
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst4", true)
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#333436"))
        // This click listener is replaced further down in this method by the onCloseClick
        // listener; both end in finish().
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field's current length rather than s. At 200 or more characters it
                // only shows a toast on each change and does not shorten the text here.
                if (findViewById<EditText>(R.id.et_idea).getText().length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }
            override fun afterTextChanged(s: Editable) {
            }
        })
        // Every callback in this watcher is empty, so it has no effect on the phone field.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable) {
            }
        })
        // Routes selection changes to onFeedbackTypeChanged, which is the only place feedbackType
        // changes.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener{ group, checkedId ->
            onFeedbackTypeChanged(group, checkedId) }
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.ic_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { onSubmitClick(it) }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { onContactServiceClick(it) }
    }

    override fun loadData() {
    }

    override fun observeData() {
        // The observer is tied to this activity's lifecycle. Every emitted string goes to
        // onSubmitSuccess, which closes the screen.
        getViewModel().getSubmitResult().observe(this) { onSubmitSuccess(it) }
    }

    private fun onContactServiceClick(v: View) {
        showContactDialog()
    }

    private fun onDialogCloseClick(v: View) {
        // The dialog is non-null here because this listener is attached only inside
        // showContactDialog, after the dialog exists.
        feedbackDialog!!.dismiss()
    }

    private fun onCloseClick(v: View) {
        finish()
    }

    private fun onSubmitClick(v: View) {
        // Checked on the raw, untrimmed text. A 10-character entry such as 1380013800 stops here
        // with a toast, and nothing else runs.
        if (findViewById<EditText>(R.id.et_phone).getText().toString().length != 11) {
            ToastUtils.show("请输入正确的手机号码")
            return
        }
        // Trimming removes every char at or below a space. So a phone field of eleven spaces
        // passes the first check but trims to empty and falls to the else toast, as does blank
        // content.
        if (!StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).getText().toString().trim { it <= ' ' }) && !StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).getText().toString().trim { it <= ' ' }) && findViewById<EditText>(R.id.et_phone).getText().toString().length == 11) {
            // Fields are taken from the trimmed text, and appSource is fixed. feedbackType is
            // qualified with this@FeedbackActivity because inside apply the bare name refers to
            // the request's own property.
            val request = FeedbackRequest().apply {
                appSource = "hycl"
                appVersion = AppVersion.getVersionName()
                deviceId = DeviceUtils.getDeviceId()
                content = findViewById<EditText>(R.id.et_idea).getText().toString().trim { it <= ' ' }
                contactInformation = findViewById<EditText>(R.id.et_phone).getText().toString().trim { it <= ' ' }
                feedbackType = this@FeedbackActivity.feedbackType
            }
            // The outcome is not returned here. Whatever the view model posts to getSubmitResult
            // reaches onSubmitSuccess through the observer set up in observeData.
            getViewModel().submit(request)
        } else {
            ToastUtils.show("反馈内容或者联系人不能为空")
        }
    }

    /**
     * Puts a fixed plain-text value on the system clipboard as the primary clip, replacing its
     * contents. It then confirms with a short toast using the application context.
     */
    private fun onCopyQqClick(view: View) {
        (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Label", "123456789"))
        Toast.makeText(getApplication(), "复制成功", Toast.LENGTH_SHORT).show()
    }

    // Each radio id selects a feedback type and highlights only the checked option
    private fun onFeedbackTypeChanged(group: RadioGroup?, checkedId: Int) {
        // The codes per option are rb_jy 1, rb_ts 2, rb_gz 3 and rb_qt 99. An id not listed leaves
        // both the type and the colors unchanged.
        when (checkedId) {
            R.id.rb_gz -> {
                this.feedbackType = 3
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.feedback_type_normal))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.feedback_type_normal))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(getResources().getColor(R.color.feedback_type_checked))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(getResources().getColor(R.color.feedback_type_normal))
            }
            R.id.rb_jy -> {
                this.feedbackType = 1
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.feedback_type_checked))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.feedback_type_normal))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(getResources().getColor(R.color.feedback_type_normal))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(getResources().getColor(R.color.feedback_type_normal))
            }
            R.id.rb_qt -> {
                this.feedbackType = 99
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.feedback_type_normal))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.feedback_type_normal))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(getResources().getColor(R.color.feedback_type_normal))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(getResources().getColor(R.color.feedback_type_checked))
            }
            R.id.rb_ts -> {
                this.feedbackType = 2
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(getResources().getColor(R.color.feedback_type_normal))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(getResources().getColor(R.color.feedback_type_checked))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(getResources().getColor(R.color.feedback_type_normal))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(getResources().getColor(R.color.feedback_type_normal))
            }
        }
    }

    /**
     * Shows the view model's message and closes the activity, so any emission ends this screen.
     */
    private fun onSubmitSuccess(msg: String) {
        ToastUtils.show(msg)
        finish()
    }

    /**
     * Reuses one Dialog instance but calls setContentView on every opening. The layout is inflated
     * again each time, and both listeners are bound to the fresh views. Touching outside the
     * dialog also dismisses it.
     */
    fun showContactDialog() {
        if (this.feedbackDialog == null) {
            this.feedbackDialog = Dialog(this, R.style.FeedbackDialog)
        }
        val dialog = this.feedbackDialog!!
        dialog.setContentView(R.layout.dialog_contact_service)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { onDialogCloseClick(it) }
        dialog.findViewById<View>(R.id.tv_copy).setOnClickListener { onCopyQqClick(it) }
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    private fun onBackClick(view: View) {
        finish()
    }
}

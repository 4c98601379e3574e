/*
 * Settings screen whose buttons open dialogs or start an update check. The update model is built
 * through a factory that gives it a new UpdateRepository. Its mainUpdate result is observed once
 * in initView, and a toast with the version name appears each time it posts. Clearing the cache
 * deletes the contents of the internal and external cache folders after the user confirms.
 * Cancelling the account needs two confirmations; it and quitting both close every activity in
 * this task's affinity.
 */
package com.app.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.AgreementPrefs
import app.data.repository.UpdateRepository
import app.dialog.CancelAccountDialog
import app.dialog.DeleteCacheDialog
import app.dustbin.QuitDialog
import app.search.history.AppVersion
import app.search.history.ChannelUtils
import com.app.ui.base.BaseActivity
import com.app.model.StatusRequest
import com.obvavex.oofdxz.UpdateViewModel
import com.xy.callshow.variety.R

/**
 * 设置: clear the cache, check for an update, cancel the account, quit the app.
 */
class SettingActivity : BaseActivity() {

    private lateinit var updateModel: UpdateViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The anonymous factory is needed because UpdateViewModel takes a constructor argument.
        // ViewModelProvider keeps the model across configuration changes.
        updateModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = UpdateViewModel(UpdateRepository()) as T
        }).get(UpdateViewModel::class.java)
        updateModel.mainUpdate.observe(this) {
            Toast.makeText(this, "发现新版本 V" + it.versionName, Toast.LENGTH_SHORT).show()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_clear_cache).setOnClickListener { showDeleteCacheDialog() }
        findViewById<TextView>(R.id.tv_check_update).setOnClickListener {
            // The request carries a fixed app source string, the installed version name and the
            // channel read from the manifest meta-data.
            updateModel.getMainUpdate(StatusRequest("hycl", AppVersion.getVersionName(), ChannelUtils.getChannel(this)))
        }
        findViewById<TextView>(R.id.tv_cancel_account).setOnClickListener { showCancelAccountDialog(0) }
        findViewById<TextView>(R.id.tv_quit).setOnClickListener { showQuitDialog() }
    }

    override fun loadData() {
    }

    private fun showDeleteCacheDialog() {
        val dialog = DeleteCacheDialog(this)
        dialog.setConfirmListener(object : DeleteCacheDialog.ConfirmListener {
            override fun onConfirm() {
                // listFiles gives null when a folder cannot be listed, and externalCacheDir is
                // null without external storage; both cases skip deletion. The cache folders
                // themselves are kept.
                cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                externalCacheDir?.listFiles()?.forEach { it.deleteRecursively() }
                Toast.makeText(this@SettingActivity, "清除成功", Toast.LENGTH_SHORT).show()
            }
        })
        dialog.show()
    }

    /** Mode 0 warns first; its confirm opens mode 1, whose confirm forgets the agreement and leaves. */
    private fun showCancelAccountDialog(mode: Int) {
        val dialog = CancelAccountDialog(this, mode)
        dialog.setOnConfirmListener(object : CancelAccountDialog.ConfirmListener {
            override fun onConfirm() {
                if (mode == 0) {
                    // The first confirmation only opens the second dialog.
                    showCancelAccountDialog(1)
                } else {
                    // The stored agreement flag is cleared before the activities close.
                    AgreementPrefs.setAgreed(false)
                    finishAffinity()
                }
            }
        })
        dialog.show()
    }

    private fun showQuitDialog() {
        val dialog = QuitDialog(this)
        dialog.setListener(object : QuitDialog.ConfirmCallback {
            override fun onConfirm() {
                // finishAffinity closes this activity and those below it that share its affinity.
                finishAffinity()
            }
        })
        dialog.show()
    }
}

package com.app.main

import android.content.Intent
import android.os.Bundle

import app.common.AgreementPrefs
import app.dialog.ActivityDialog
import com.app.ui.base.BaseActivity
import com.xy.callshow.variety.R

/**
 * Inherits its layout handling from BaseActivity; view setup shows the agreement dialog until it is
 * agreed, then opens MainActivity. Data loading is left empty.
 */
class WelcomeActivity: BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun loadData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (AgreementPrefs.isAgreed()) {
            openMain()
            return
        }
        ActivityDialog.show(this, object : ActivityDialog.PermissionResult {
            override fun onAgree() {
                AgreementPrefs.setAgreed(true)
                openMain()
            }

            override fun onCancel() {
                finish()
            }
        })
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }


}

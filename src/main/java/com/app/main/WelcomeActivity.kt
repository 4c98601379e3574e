package com.app.main

import android.os.Bundle

import com.app.main.base.BaseActivity
import com.xy.callshow.variety.R

/**
 * Inherits its layout handling from BaseActivity; data loading and view setup are both left empty.
 */
class WelcomeActivity: BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun loadData() {
    }

    override fun initView(savedInstanceState: Bundle?) {

    }


}

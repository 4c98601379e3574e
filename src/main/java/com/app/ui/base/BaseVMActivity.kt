/*
 * Extends BaseActivity's initialize so the view model is created and observers registered before
 * initView and loadData run. Reading mViewModel before that point throws, because it is lateinit.
 */
package com.app.ui.base

import android.os.Bundle
import com.core.viewmodel.BaseViewModel

abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {
    lateinit var mViewModel: VM

    override fun initialize(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        observeData()
        super.initialize(savedInstanceState)
    }

    abstract fun observeData()

    fun getViewModel(): VM = mViewModel

    abstract fun createViewModel(): VM
}

package com.app.ui.base

import com.core.viewmodel.BaseViewModel

abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {
    lateinit var viewModel: VM

    abstract fun observeData()
    override fun lazyInit() {
        // BaseFragment resets loaded when its view is destroyed, so a recreated view runs lazyInit
        // again and gets a new view model.
        viewModel = createViewModel()
        observeData()
        super.lazyInit()
    }

    abstract fun createViewModel(): VM
}

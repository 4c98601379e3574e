package com.app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base for fragments whose view setup and data load are deferred until the fragment is first
 * resumed while visible, rather than run in onCreateView.
 */
abstract class BaseFragment : Fragment() {
    var loaded = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun loadData()

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset so a recreated view is initialised again on the next visible resume; without it a
        // fragment back from the back stack would keep an empty view.
        loaded = false
    }

    // Runs lazyInit once per view, the first time the fragment is resumed while visible.
    override fun onResume() {
        super.onResume()
        if (!loaded && !isHidden) {
            lazyInit()
            loaded = true
        }
    }

    open fun lazyInit() {
        initView()
        loadData()
    }

    // Drops views a subclass cached from the destroyed layout.
    open fun clearViewCache() {
    }
}

/*
 * Shared startup for screens: themes the window, sets the layout from getLayoutId, locks portrait,
 * registers with ActivityStack and styles the bars. It then runs initialize, which calls initView
 * and then loadData. onDestroy removes the activity from ActivityStack again.
 */
package com.app.ui.base

import com.xy.callshow.variety.R
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.core.ActivityStack
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that the window and the layout inflated below
        // use AppTheme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        setContentView(getLayoutId())

        // Any exception from the orientation request is swallowed, and the screen then continues
        // in whatever orientation it had.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }

        ActivityStack.getInstance().add(this)

        setupStatusBar()

        // This runs last, so views from setContentView already exist when subclasses look them up
        // in initView.
        initialize(savedInstanceState)
    }

    public override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getInstance().remove(this)
    }

    open fun setupStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.nav_bar_color).init()
    }

    open fun initialize(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        loadData()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun loadData()
}

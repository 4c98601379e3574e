package app.search.history

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status-bar handling of the screens: the top bar is padded below the transparent status bar, and
 * the status bar icons are dark (true) or light (false).
 */
object TopBarHelper {
    fun bind(activity: Activity, topBar: View) = ImmersionBar.setTitleBar(activity, topBar)

    fun setStatusBar(activity: Activity, darkFont: Boolean) =
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(darkFont).init()

    // The other names the screens call these two by.
    fun applyTopBar(activity: Activity, topBar: View) = bind(activity, topBar)
    fun setup(activity: Activity, topBar: View) = bind(activity, topBar)
    fun adjustTopBar(activity: Activity, topBar: View) = bind(activity, topBar)
    fun attachTo(activity: Activity, topBar: View) = bind(activity, topBar)
    fun attachView(activity: Activity, topBar: View) = bind(activity, topBar)
    fun attachLayout(activity: Activity, topBar: View) = bind(activity, topBar)
    fun fitTopBar(activity: Activity, topBar: View) = bind(activity, topBar)
    fun setup(activity: Activity) = setStatusBar(activity, true)
    fun setup(activity: Activity, darkFont: Boolean) = setStatusBar(activity, darkFont)
    fun setVisible(activity: Activity, darkFont: Boolean) = setStatusBar(activity, darkFont)
    fun setEnabledState(activity: Activity, darkFont: Boolean) = setStatusBar(activity, darkFont)
    fun configure(activity: Activity, darkFont: Boolean) = setStatusBar(activity, darkFont)
    fun setListener(activity: Activity, darkFont: Boolean) = setStatusBar(activity, darkFont)
    fun setTransparent(activity: Activity, darkFont: Boolean) = setStatusBar(activity, darkFont)
}

typealias PermissionRegistry = TopBarHelper

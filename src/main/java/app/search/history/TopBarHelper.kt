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

    /**
     * init applies the settings; true gives dark status bar icons for light top bars.
     */
    fun setStatusBar(activity: Activity, darkFont: Boolean) =
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(darkFont).init()
}

package app.common.util

import android.view.View
import app.search.history.ClickUtils

/** RingFragment's click binder: runs the listener's onItemSelect when the view is clicked. */
object TopBarHelper {
    interface Listener {
        fun onItemSelect()
    }

    /**
     * ClickUtils.bind sets the view's single click listener, so each bind replaces any listener
     * the view had.
     */
    fun bind(view: View, listener: Listener) = ClickUtils.bind(view) { listener.onItemSelect() }
}

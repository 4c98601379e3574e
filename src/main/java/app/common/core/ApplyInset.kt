package app.common.core

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the bottom of [view] by the navigation bar, as the screen draws under the system bars; the
 * top is left to the top bar, which is padded below the status bar.
 */
fun applyInset(view: View) {
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        // Replaces any bottom padding set in the layout rather than adding to it; left, right and
        // top padding stay as they are.
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bars.bottom)
        insets
    }
}

package lib.view.props

import android.widget.TextView

object ViewProperties {
    fun setTextColor(view: TextView, color: Int) = view.setTextColor(color)
}

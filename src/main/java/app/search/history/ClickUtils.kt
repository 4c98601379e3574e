package app.search.history

import android.view.View

/** Click binders: each form runs its block or listener when the view is clicked. */
object ClickUtils {
    interface OnClickListener {
        fun onClick()
    }

    interface OnRetryListener {
        fun onRetry()
    }

    /**
     * Sets the view's single click listener, so a later bind replaces an earlier one.
     */
    fun bind(view: View, block: () -> Unit) = view.setOnClickListener { block() }

    fun bind(view: View, listener: OnClickListener) = bind(view) { listener.onClick() }

    fun bind(view: View, listener: OnRetryListener) = bind(view) { listener.onRetry() }
}

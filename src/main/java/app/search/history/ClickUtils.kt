package app.search.history

import android.view.View

/** Click binders: each form runs its block or listener when the view is clicked. */
object ClickUtils {
    interface OnClickListener {
        fun onClick()
    }

    interface OnClickAction : OnClickListener

    interface Listener : OnClickListener

    interface OnRetryListener {
        fun onRetry()
    }

    fun bind(view: View, block: () -> Unit) = view.setOnClickListener { block() }

    fun bind(view: View, listener: OnClickListener) = bind(view) { listener.onClick() }

    fun bind(view: View, listener: OnRetryListener) = bind(view) { listener.onRetry() }

    fun setOnClick(view: View, listener: OnClickListener) = bind(view, listener)

    fun setOnClick(view: View, block: () -> Unit) = bind(view, block)

    fun setClickListener(view: View, listener: OnClickListener) = bind(view, listener)

    fun View.click(block: () -> Unit) = bind(this, block)
}

typealias ClickHelper = ClickUtils

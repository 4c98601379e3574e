/*
 * Singleton no-argument function that does nothing, for callers that require a callback.
 */
package com.telderix.ui.video

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}

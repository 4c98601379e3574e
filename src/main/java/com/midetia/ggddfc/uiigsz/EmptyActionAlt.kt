/*
 * A second no-op callback: invoke forwards to doNothing, which returns immediately.
 */
package com.midetia.ggddfc.uiigsz

object EmptyActionAlt : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
    }
}

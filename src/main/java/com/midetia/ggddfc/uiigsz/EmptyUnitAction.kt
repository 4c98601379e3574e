/*
 * Provides a shared function object whose invocation does nothing.
 */
package com.midetia.ggddfc.uiigsz

internal object EmptyUnitAction : () -> Unit {
    override fun invoke() = Unit
}

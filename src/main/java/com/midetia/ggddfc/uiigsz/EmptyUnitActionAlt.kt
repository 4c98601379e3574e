/*
 * A second function object that also does nothing when invoked.
 */
package com.midetia.ggddfc.uiigsz

internal object EmptyUnitActionAlt : () -> Unit {
    override fun invoke() = Unit
}

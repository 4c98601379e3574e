/*
 * No-op callback: invoke delegates to doNothing, whose body is empty.
 */
package com.midetia.ggddfc.uiigsz

object EmptyAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
    }
}

package com.ffcvcd.uygjfc

/**
 * One delay choice of the timed call, in seconds, and whether it is checked.
 */
class DelayBean(var time: Int = 0, var isCheck: Boolean = false)

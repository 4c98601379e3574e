package com.ffcvcd.uygjfc

/**
 * One entry of the best-ring list: its name and its picture (a drawable).
 */
class RingBean(var name: String? = null, var detimg: Int? = null)

package com.data.bean

/**
 * One image choice: its drawable and whether it is checked.
 */
class ImageOption(var resource: Int = 0, var isCheck: Boolean = false)

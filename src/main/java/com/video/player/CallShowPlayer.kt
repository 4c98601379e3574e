package com.video.player

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/** The call-show list's video view: the standard jzvd player. */
class CallShowPlayer : JzvdStd {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}

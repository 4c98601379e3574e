package com.video.player

import android.content.Context
import android.util.AttributeSet
import com.player.widget.VideoPlayer

/**
 * The call-show page's video view. The page layout is shared with the video detail screen, which
 * reads the same view as a [VideoPlayer], so this is one.
 */
class CallShowPlayer : VideoPlayer {
    constructor(context: Context) : super(context)
    /**
     * Layout inflation calls the two-argument constructor; the one-argument one serves creation in
     * code.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}

package com.data.bean

import android.net.Uri

/**
 * A video of the device's media store.
 */
class LocalVideo {
    /**
     * Fields start at 0 and null and are filled after construction.
     */
    var id: Long = 0
    var duration: Int = 0
    var contentUri: Uri? = null
}

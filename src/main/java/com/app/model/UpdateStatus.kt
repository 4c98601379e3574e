package com.app.model

/**
 * The backend's newer version of the app.
 */
class UpdateStatus {
    var versionName: String? = null
    /**
     * Stays 0 when the response omits it.
     */
    var versionCode: Int = 0
    var content: String? = null
}

package com.telderix.bean

/**
 * Hot search words answer of the content API.
 */
class HotWordResponse {
    /**
     * Stays null unless the answer fills it, so callers handle both null and empty.
     */
    var data: List<String>? = null
}

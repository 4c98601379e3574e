package com.app.model

/**
 * Update check sent to the backend: which app and which version asks.
 */
class StatusRequest(
    var appSource: String? = null,
    var appVersion: String? = null,
    var channel: String? = null
)

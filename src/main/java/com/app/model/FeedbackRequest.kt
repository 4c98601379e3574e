/*
 * Request body whose fields Gson serializes by name; feedbackType is 1 unless the caller sets it.
 */
package com.app.model

/**
 * Feedback sent to the backend.
 */
class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}

package app.data.repository

import com.ffcvcd.uygjfc.VARINR
import com.ffcvcd.uygjfc.VARINV

/**
 * Feedback calls go straight to the data source; the result is passed back whether or not it
 * succeeded.
 */
class FeedbackRepository(val feedbackRemoteDataSource: AnalyticsHelper) {

    suspend fun feedback(varinv: VARINV): VARINR<String> {
        val result = feedbackRemoteDataSource.sendFeedback(
            varinv
        )
        if (result is VARINR.Success) {
        }
        return result
    }


}

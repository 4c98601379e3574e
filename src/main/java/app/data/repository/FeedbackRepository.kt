package app.data.repository

import lib.download.core.CacheManager
import app.search.history.NetworkUtils
import com.app.model.ApiResult
import com.app.model.FeedbackRequest
import com.app.model.StatusRequest
import com.app.model.UpdateStatus
import java.io.IOException

/**
 * Feedback calls go straight to the data source; the result is passed back whether or not it
 * succeeded.
 * Without a data source the repository is its own: it sends through the backend client.
 */
class FeedbackRepository(val feedbackRemoteDataSource: FeedbackRepository? = null) {
    suspend fun getUpdateStatus(request: StatusRequest): ApiResult<UpdateStatus> {
        // Network failures thrown inside the block are left to NetworkUtils.safeApiCall, so this
        // method returns an ApiResult rather than throwing.
        return NetworkUtils.safeApiCall {
            updateStatus(request)
        }
    }

    suspend fun sendFeedback(bean: FeedbackRequest): ApiResult<String> {
        return NetworkUtils.safeApiCall {
            requestFeedback(bean)
        }
    }

    suspend fun feedback(request: FeedbackRequest): ApiResult<String> {
        return (feedbackRemoteDataSource ?: this).sendFeedback(
            request
        )
    }

    private suspend fun updateStatus(request: StatusRequest): ApiResult<UpdateStatus> {
        // A new CacheManager and API instance is built on every call.
        val api = CacheManager(1).api()
        val response = api.updateStatus(request)
        // Only an HTTP-style 200 in the body counts as success; any other code becomes an Error
        // carrying the server message, even if the call itself completed.
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(IOException("Failed to " + response.message))
        }
    }

    private suspend fun requestFeedback(bean: FeedbackRequest): ApiResult<String> {
        val api = CacheManager(1).api()
        val response = api.sendFeedback(bean)
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(IOException("Failed to get feedback" + response.message))
        }
    }
}

/*
 * Passes update-status requests to a FeedbackRepository and returns its ApiResult unchanged.
 */
package app.data.repository

import com.app.model.StatusRequest
import com.app.model.UpdateStatus
import com.app.model.ApiResult

/**
 * Builds a new FeedbackRepository when no datasource is passed in.
 */
class UpdateRepository(val mainDatasource: FeedbackRepository = FeedbackRepository()) {


    suspend fun getUpdate(request: StatusRequest): ApiResult<UpdateStatus> {

        return mainDatasource.getUpdateStatus(request)
    }
}

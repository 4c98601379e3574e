package app.data.repository

import app.data.repository.FeedbackRepository as AnalyticsHelper
import com.app.model.StatusRequest as VARINI
import com.app.model.UpdateStatus as VARINN
import com.app.model.ApiResult as VARINR

/**
 * Update checks return the data source result unchanged, so callers must handle both success and
 * failure.
 */
class UpdateRepository(val mainDatasource: AnalyticsHelper = AnalyticsHelper()) {


    suspend fun getUpdate(varini: VARINI): VARINR<VARINN> {

        val result = mainDatasource.getUpdateStatus(varini)
        if (result is VARINR.Success) {
        }
        return result
    }
}

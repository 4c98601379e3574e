package app.data.repository

import com.ffcvcd.uygjfc.VARINI
import com.ffcvcd.uygjfc.VARINN
import com.ffcvcd.uygjfc.VARINR

/**
 * Update checks return the data source result unchanged, so callers must handle both success and
 * failure.
 */
class UpdateRepository(val mainDatasource: AnalyticsHelper) {


    suspend fun getUpdate(varini: VARINI): VARINR<VARINN> {

        val result = mainDatasource.getUpdateStatus(varini)
        if (result is VARINR.Success) {
        }
        return result
    }
}

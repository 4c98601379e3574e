package app.search.history

import android.content.Context
import android.net.ConnectivityManager
import com.app.model.ApiResult
import com.core.app.CallShowApp

object NetworkUtils {
    /** True when the device has an active, connected network. */
    fun isConnected(): Boolean {
        val cm = CallShowApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as not connected.
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** Runs [call]; an exception it throws comes back as [ApiResult.Error]. */
    suspend fun <T> safeApiCall(call: suspend () -> ApiResult<T>): ApiResult<T> {
        return try {
            call()
        } catch (e: Exception) {
            ApiResult.Error(e)
        }
    }
}

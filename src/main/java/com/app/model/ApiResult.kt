package com.app.model

/**
 * Result of a backend call: its data, or the exception it failed with.
 */
sealed class ApiResult<out T> {
    /**
     * Success may carry null data.
     */
    data class Success<out T>(val data: T?) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}

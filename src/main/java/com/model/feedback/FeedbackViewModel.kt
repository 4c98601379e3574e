package com.model.feedback

import androidx.lifecycle.MutableLiveData
import app.data.repository.FeedbackRepository
import com.app.model.ApiResult
import com.app.model.FeedbackRequest
import com.core.viewmodel.BaseViewModel

/**
 * Sends feedback through the repository; the backend's answer is posted to the submit result.
 */
class FeedbackViewModel : BaseViewModel() {
    private val repository = FeedbackRepository(FeedbackRepository())
    private val submitResult = MutableLiveData<String>()

    fun getSubmitResult(): MutableLiveData<String> = submitResult

    /**
     * Only Success posts a value; any other result leaves submitResult unchanged, so observers are
     * not told of failures.
     */
    fun submit(request: FeedbackRequest) = launch {
        val result = repository.feedback(request)
        if (result is ApiResult.Success) {
            submitResult.value = result.data
        }
    }
}

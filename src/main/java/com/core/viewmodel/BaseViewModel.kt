package com.core.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Base of the app's view models: `launch` runs work on the main thread until the view model is
 * cleared.
 */
open class BaseViewModel : ViewModel() {
    /**
     * SupervisorJob: one failing child cancels neither its siblings nor the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    override fun onCleared() {
        // Cancels every launched job; a launch after this returns a job that is already cancelled.
        scope.cancel()
        super.onCleared()
    }
}

/*
 * Fetches the update status off the main thread and publishes it through mainUpdate, or shows a
 * fixed toast when the request does not succeed.
 */
package com.obvavex.oofdxz

import androidx.lifecycle.MutableLiveData
import app.data.repository.UpdateRepository
import app.search.history.ToastUtils
import com.core.viewmodel.BaseViewModel
import com.app.model.StatusRequest
import com.app.model.UpdateStatus
import com.app.model.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateViewModel(private val mainRepository: UpdateRepository = UpdateRepository()) : BaseViewModel() {
  val mainUpdate = MutableLiveData<UpdateStatus>()

  fun getMainUpdate(body: StatusRequest) = launch {
    val result = withContext(Dispatchers.IO) {
      mainRepository.getUpdate(body)
    }
    if (result is ApiResult.Success) {
      // Assigning value rather than calling postValue requires this coroutine to resume on the
      // main thread.
      mainUpdate.value = result.data
    } else {
      // Every non-Success result, errors included, shows this same message.
      ToastUtils.show("您已是最新版本")
    }
  }
}

package com.obvavex.oofdxz

import androidx.lifecycle.MutableLiveData
import app.data.repository.UpdateRepository as MainRepository
import app.search.history.ToastUtils
import com.core.viewmodel.BaseViewModel as VARIRE
import com.app.model.StatusRequest as VARINI
import com.app.model.UpdateStatus as VARINN
import com.app.model.ApiResult as VARINR
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VARIRC(private val mainRepository: MainRepository = MainRepository()) : VARIRE() {
  val mainUpdate = MutableLiveData<VARINN>()

  fun getMainUpdate(body: VARINI) = launch {
    // The fetch runs on the IO dispatcher, so the value is assigned back on the launching context.
    val result = withContext(Dispatchers.IO) {
      mainRepository.getUpdate(body)
    }
    // Any non-Success result, failure included, shows the "already latest version" toast, so
    // errors look the same as having no update.
    if (result is VARINR.Success) {
      mainUpdate.value = result.data
    } else {
      ToastUtils.show("您已是最新版本")
    }
  }
}

package lib.inject.android.viewmodel.ext.owner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass

/**
 * Gives the owner's view model of the class, creating it the first time.
 */
object ViewModelHelper {
    fun <T : ViewModel> create(owner: ViewModelStoreOwner, clazz: KClass<T>, qualifier: Any?, parameters: Any?): T =
        ViewModelProvider(owner).get(clazz.java)
}

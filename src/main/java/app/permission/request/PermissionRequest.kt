/*
 * Requests runtime permissions through a headless fragment. request stores the list and must be
 * called before subscribe. subscribe answers at once when every permission is already held;
 * otherwise it adds a RequestFragment, which asks the system in its onCreate. When the result with
 * its own request code arrives, the fragment removes itself and calls the callback, passing true
 * only when every permission was granted.
 */
package app.permission.request

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * 运行时权限申请：request 记下要申请的权限，subscribe 发起申请，
 * 结果由宿主 Activity 的 onRequestPermissionsResult 经一个无界面 Fragment 送回；已全部授予时立即回调。
 */
class PermissionRequest(private val activity: FragmentActivity) {

    private var permissions: Array<out String> = emptyArray()

    fun request(vararg permissions: String): PermissionRequest {
        this.permissions = permissions
        return this
    }

    fun subscribe(callback: (PermissionResult) -> Unit) {
        // With no permissions requested, all() over an empty array is true, so the callback
        // receives granted at once.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            callback(PermissionResult(true))
            return
        }
        val fragment = RequestFragment()
        fragment.permissions = permissions
        fragment.callback = callback
        // commitNow runs the fragment's onCreate synchronously, which starts the system request.
        // Allowing state loss lets the commit go through even after the activity has saved its
        // state.
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
    }

    class RequestFragment : Fragment() {
        var permissions: Array<out String> = emptyArray()
        var callback: ((PermissionResult) -> Unit)? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            @Suppress("DEPRECATION")
            requestPermissions(arrayOf(*permissions), REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            // An empty result array, as when the request is interrupted, counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            callback?.invoke(PermissionResult(granted))
        }
    }

    companion object {
        private const val TAG = "permission_request"
        private const val REQUEST_CODE = 4301
    }
}

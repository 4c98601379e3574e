/*
 * Reports true only on API 23 or newer when the default dialer package reported by TelecomManager
 * equals this app's package name.
 */
package app.callshow.phone

import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

object DefaultDialerChecker {
    fun isDefaultDialer(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            if (telecomManager.defaultDialerPackage != null) {
                return telecomManager.defaultDialerPackage == context.packageName
            }
        }

        return false
    }
}

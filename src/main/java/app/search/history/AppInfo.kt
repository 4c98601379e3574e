package app.search.history

import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import com.core.app.CallShowApp

object AppVersion {
    /** The versionName of the installed app. */
    fun getVersionName(): String {
        val app = CallShowApp.instance
        // An absent versionName becomes an empty string.
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}

object DeviceUtils {
    /** The device's ANDROID_ID. */
    fun getDeviceId(): String =
        Settings.Secure.getString(CallShowApp.instance.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}

object ChannelUtils {
    /** The release channel from the manifest meta-data UMENG_CHANNEL; empty when there is none. */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // The value is read as any type and turned into text, so a numeric channel value also
        // works.
        return info.metaData?.get("UMENG_CHANNEL")?.toString() ?: ""
    }
}

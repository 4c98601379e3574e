package app.search.history

import android.content.Context
import android.content.SharedPreferences
import com.core.app.CallShowApp

/**
 * Key-value store on the application's SharedPreferences file [name]; every write is applied at
 * once, so a read right after it sees the new value.
 */
open class SpStore(private val name: String) {
    /**
     * Looked up on every access; the platform keeps one instance per file name.
     */
    private val sp: SharedPreferences
        get() = CallShowApp.instance.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Stores [value] by its type; null removes the key. */
    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        // Types without a matching putter, such as Double, are stored as their toString text and
        // can be read back only as strings.
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * Null when the key is absent, unlike getString, which gives an empty string.
     */
    fun get(key: String): String? = sp.getString(key, null)

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun putString(key: String, value: String?) = put(key, value)

    /**
     * Absent keys read as 0.
     */
    fun getInt(key: String): Int = sp.getInt(key, 0)

    fun putInt(key: String, value: Int) = put(key, value)

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun contains(key: String): Boolean = sp.contains(key)

    /** Whether the permission request of module [permission] has been made. */
    fun isRequested(permission: String?): Boolean = getBoolean("requested_$permission")

    fun setRequested(permission: String?, requested: Boolean) = put("requested_$permission", requested)
}

/** The app's main preference store. */
object SpUtils : SpStore("callshow_sp")

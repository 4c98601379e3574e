/*
 * Keeps a list of DustbinItem entries as one JSON string in SpUtils under a single key. Every
 * change reads the whole list, edits it in memory and writes all of it back.
 */
package app.dustbin

import android.text.TextUtils
import app.search.history.SpUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object DustbinStore {
    private const val KEY_DUSTBIN = "dustbin"

    @JvmStatic
    fun getDustbin(): ArrayList<DustbinItem> {
        val json: String? = SpUtils.getString(KEY_DUSTBIN)
        // A missing or empty stored string gives a new empty list. saveDustbin leaves exactly this
        // state when it is given an empty list.
        if (TextUtils.isEmpty(json)) {
            return ArrayList()
        }
        val gson = Gson()
        val listType: Type =
            object : TypeToken<List<DustbinItem?>?>() {}.type
        return gson.fromJson(
            json, listType
        )
    }

    fun saveDustbin(items: List<DustbinItem>) {
        if (items.isEmpty()) {
            // An empty list is stored as an empty string rather than as a JSON array, so the next
            // read takes the early return.
            SpUtils.putString(KEY_DUSTBIN, "")
            return
        }
        val gson = Gson()
        SpUtils.putString(KEY_DUSTBIN, gson.toJson(items))
    }

    fun addItem(item: DustbinItem) {
        val items = getDustbin()
        // drop older entries with the same id, then put the item first
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == item.id) {
                iterator.remove()
            }
        }
        // Example: with [B, A] stored, adding a new A removes the old A and saves [A, B].
        items.add(0, item)
        saveDustbin(items)
    }

    fun clearDustbin() {
        val dustbins = getDustbin()
        val iterator = dustbins.iterator()
        // Removing every entry leaves an empty list, so saveDustbin stores an empty string.
        while (iterator.hasNext()) {
            iterator.next()
            iterator.remove()
        }
        saveDustbin(dustbins)
    }
}

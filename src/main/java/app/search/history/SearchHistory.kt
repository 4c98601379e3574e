/*
 * Keeps a list of search terms as a Gson JSON string under one SpUtils key, loaded fresh on every
 * call and written back after each change. An empty list is stored as an empty string, which
 * loadHistory turns back into a new empty list. Each term appears once, with the newest at the
 * end.
 */
package app.search.history

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SearchHistory {
    /**
     * Removes every copy of name, saves the shortened list and returns it, so the removal is
     * persisted rather than only filtered out of the result.
     */
    fun getHistoryExcluding(name: String): MutableList<String> {
        val history = loadHistory()
        val iterator = history.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == name) {
                iterator.remove()
            }
        }
        saveHistory(history)
        return history
    }

    /**
     * Dropping earlier copies and then appending moves a repeated term to the end; for example,
     * [a, b, c] plus a gives [b, c, a].
     */
    fun addHistory(name: String) {
        val history = loadHistory()
        val iterator = history.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == name) {
                iterator.remove()
            }
        }
        history.add(name)
        saveHistory(history)
    }

    fun loadHistory(): MutableList<String> {
        val json = SpUtils.get("ssls_lb")
        if (TextUtils.isEmpty(json)) {
            return ArrayList()
        }
        // The TypeToken keeps the generic element type so Gson builds a list of strings.
        val type: Type = object : TypeToken<MutableList<String>>() {}.type
        return Gson().fromJson(json, type)
    }

    fun clearHistory() {
        SpUtils.put("ssls_lb", "")
    }

    fun saveHistory(list: MutableList<String>) {
        if (list.isEmpty()) {
            SpUtils.put("ssls_lb", "")
            return
        }
        SpUtils.put("ssls_lb", Gson().toJson(list))
    }
}

package app.search.history

import com.data.bean.VideoListResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import lib.download.core.CacheManager

/**
 * The videos set as call show so far (detail screens add them, the history screen lists and deletes
 * them), kept as one JSON list in the preferences.
 */
object VideoHistoryStore {
    private const val KEY = "CallShowVideoList"

    fun getAll(): MutableList<VideoListResponse.DataDTO> {
        val json = SpUtils.getString(KEY)
        // A missing key reads as empty text, which gives an empty list.
        if (json.isNullOrEmpty()) return mutableListOf()
        // Every read parses the whole list again, so editing a returned list changes nothing
        // stored.
        return Gson().fromJson(json, object : TypeToken<MutableList<VideoListResponse.DataDTO>>() {}.type)
    }

    fun add(item: VideoListResponse.DataDTO) {
        // Duplicates are not checked: adding a video already stored keeps both entries.
        save(getAll().apply { add(item) })
    }

    fun delete(item: VideoListResponse.DataDTO) {
        // Removes every entry with the same id, so duplicates go together.
        save(getAll().filter { it.id != item.id })
    }

    fun findById(id: String?): VideoListResponse.DataDTO? = getAll().firstOrNull { it.id == id }

    /** Id of the stored video whose downloaded file is the given path. */
    fun parseIds(path: String?): String? = getAll().firstOrNull { CacheManager.toPath(it.url) == path }?.id

    private fun save(list: List<VideoListResponse.DataDTO>) {
        SpUtils.put(KEY, Gson().toJson(list))
    }
}

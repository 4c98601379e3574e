package com.data.bean

/**
 * Video list answer of the content API: one page of a column's call-show videos.
 */
class VideoListResponse {
    /**
     * Null when the answer has no data.
     */
    var data: List<DataDTO>? = null

    class DataDTO {
        var id: String? = null
        var nm: String? = null
        var url: String? = null
        var pvurl: String? = null
        var song: SongDTO? = null

        /** Marks a video picked in the history list; not part of the answer. */
        @JvmField
        var selected: Boolean = false
        /**
         * Property view of [selected]; both names reach the same field.
         */
        var isSelected: Boolean
            get() = selected
            set(value) {
                selected = value
            }

        class SongDTO {
            var name: String? = null
            var singer: String? = null
        }
    }
}

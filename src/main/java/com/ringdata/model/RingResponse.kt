package com.ringdata.model

/**
 * Ring list answer of the content API (a column's rings, or a search): one page of rings.
 */
class RingResponse {
    /**
     * Stays null unless the answer fills it.
     */
    var data: List<Data>? = null

    class Data {
        var id: String? = null
        var title: String? = null
        var singer: String? = null
        var imgurl: String? = null
        var audiourl: String? = null

        /** Local files of the ring downloaded as call ring or as ringtone; not part of the answer. */
        var path_call: String? = null
        var path_settings: String? = null

        /** True while this ring's preview plays; not part of the answer. */
        @JvmField
        var playing: Boolean = false
        var isPlaying: Boolean
            get() = playing
            set(value) {
                playing = value
            }
    }
}

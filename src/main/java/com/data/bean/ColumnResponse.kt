package com.data.bean

/**
 * Column answer of the content API: the asked column in `data`, its sub-columns in `cols`; a
 * sub-column may group further sub-columns in its own `cols`.
 */
class ColumnResponse {
    /**
     * Null when the answer has no data.
     */
    var data: DataDTO? = null

    class DataDTO {
        var id: String? = null
        var name: String? = null
        var cols: List<ColsDTO>? = null

        class ColsDTO {
            var id: String? = null
            var name: String? = null
            var simg: String? = null
            var cols: List<ColsDTO>? = null

            /** Set by the screens for the chosen column; not part of the answer. */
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
        }
    }
}

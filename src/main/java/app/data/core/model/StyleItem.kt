package app.data.core.model

/**
 * One call-screen style: its id, its preview picture (a drawable) and whether it is chosen.
 */
class StyleItem(val style: Int, val image: Int, private var selected: Boolean) {
    /**
     * Read-only view of the choice; only setSelected changes it.
     */
    val isSelected: Boolean
        get() = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}

package app.util.common

import app.search.history.SpStore

object SpManager {
    /** The preference store kept in the file [name]. */
    fun getSp(name: String) = SpStore(name)
}

/*
 * True for null or zero-length text; text made only of whitespace counts as content.
 */
package app.search.history

object StringUtils {
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}

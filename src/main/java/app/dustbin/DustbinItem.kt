/*
 * Holds one saved dustbin note: its numeric id and its text.
 */
package app.dustbin

class DustbinItem() {
    var content: String = ""
    var id: Int = 0

    constructor(id: Int, content: String) : this() {
        this.id = id
        this.content = content
    }
}

package app.ui.widget.dialog

/**
 * One delay option of the timed fake call: its minutes and whether it is the chosen one.
 */
class ConfirmDialog(val minutes: Int, var checked: Boolean)

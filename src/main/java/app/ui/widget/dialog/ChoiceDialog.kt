package app.ui.widget.dialog

/**
 * The timed fake call's events. TopBarHelper keeps the current state (ResetEvent, SettingEvent,
 * SelectEvent or RefreshEvent); CallRequest and CallRequestAlt ask for the fake call screen after
 * the given minutes.
 */
object ChoiceDialog {
    class StateEvent

    object ResetEvent

    object RefreshEvent

    class SettingEvent(val minutes: Int)

    class SelectEvent(val minutes: Int)

    open class CallRequest(
        val minutes: Int,
        val people: String,
        val number: String,
        val voice: Boolean,
        val vibration: Boolean,
        val style: Int
    )

    class CallRequestAlt(minutes: Int, people: String, number: String, voice: Boolean, vibration: Boolean, style: Int) :
        CallRequest(minutes, people, number, voice, vibration, style)
}

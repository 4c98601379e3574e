package app.ui.widget.dialog

/**
 * The timed fake call's events. TopBarHelper keeps the current state (ResetEvent, SettingEvent,
 * SelectEvent or RefreshEvent); CallRequest asks for the fake call screen after the given minutes.
 */
object ChoiceDialog {
    class StateEvent

    object ResetEvent

    object RefreshEvent

    class SettingEvent(val minutes: Int)

    class SelectEvent(val minutes: Int)

    /**
     * minutes is the delay before the fake call screen opens; the other fields go to that screen
     * as intent extras.
     */
    class CallRequest(
        val minutes: Int,
        val people: String,
        val number: String,
        val voice: Boolean,
        val vibration: Boolean,
        val style: Int
    )
}

/*
 * Formats a count of seconds as minutes and seconds, each padded to two digits: 125 gives "02:05".
 * Minutes are not capped at 59, so 3725 gives "62:05".
 */
package app.callshow.phone

object TimeFormatter {

    fun formatTime(totalSeconds: Int): String {
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        val minutesText: String = if (minutes < 10) "0$minutes" else "" + minutes
        val secondsText: String = if (seconds < 10) "0$seconds" else "" + seconds
        return "$minutesText:$secondsText"
    }
}

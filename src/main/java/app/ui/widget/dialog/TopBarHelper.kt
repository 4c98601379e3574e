package app.ui.widget.dialog

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.core.app.CallShowApp
import com.midetia.ggddfc.werfsz.FakeCallActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The shared timer state of the timed fake call. It receives the call requests for as long as the
 * app runs and opens the fake call screen once the requested minutes have passed.
 */
object TopBarHelper {
    /**
     * state, duration and enabled are only stored here; the posted call does not read them.
     */
    private var state: Any = ChoiceDialog.ResetEvent
    private var duration = 0
    private var enabled = false
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Registering in init means events reach this object only after it is first accessed.
     */
    init {
        EventBus.getDefault().register(this)
    }

    fun currentState(): Any = state

    fun setState(state: Any) {
        this.state = state
    }

    fun getDuration(): Int = duration

    fun setDuration(minutes: Int) {
        duration = minutes
    }

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** A new request replaces the one still waiting. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallRequest(request: ChoiceDialog.CallRequest) {
        // Clears every pending callback on this handler, so at most one fake call waits at a time.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            val context = CallShowApp.instance.context
            val intent = Intent(context, FakeCallActivity::class.java)
            // Started from the application context, which needs a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("people", request.people)
            intent.putExtra("number", request.number)
            intent.putExtra("voice", request.voice)
            intent.putExtra("vibration", request.vibration)
            intent.putExtra("style", request.style)
            context.startActivity(intent)
        }, request.minutes * 60 * 1000L)
    }
}

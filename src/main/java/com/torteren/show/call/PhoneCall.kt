package com.torteren.show.call

import android.os.Build
import android.telecom.Call
import android.telecom.InCallService
import androidx.annotation.RequiresApi
import app.callshow.phone.CallShowController
import com.data.bean.MessageEvent
import org.greenrobot.eventbus.EventBus
import java.io.Serializable

/**
 * The in-call service the telecom host binds while this app is the default dialer. Each call is
 * handed to CallShowController and shown in InCallActivity.
 */
@RequiresApi(Build.VERSION_CODES.M)
class PhoneCall : InCallService() {

    /**
     * Serializable lets a value travel as an intent or bundle extra.
     */
    enum class CallType : Serializable {
        CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE
    }

    /**
     * One callback object is shared by every call, so the same instance must be unregistered in
     * onCallRemoved.
     */
    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            // A dialed call that the other side answers starts the screen's timer, as an answered
            // incoming call does.
            if (state == Call.STATE_ACTIVE) {
                EventBus.getDefault().post(MessageEvent.getInstance("pickUp"))
            }
        }
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        // The controller gets the call before the screen starts, so the screen can find it when it
        // opens.
        CallShowController.setCall(call)
        call.registerCallback(callback)
        // A call already active when it is added shows as CALL_ACTIVE. Dialing, connecting and any
        // other state count as outgoing.
        val type = when (call.state) {
            Call.STATE_RINGING -> CallType.CALL_IN
            Call.STATE_ACTIVE -> CallType.CALL_ACTIVE
            else -> CallType.CALL_OUT
        }
        // The handle can be null, and then the screen gets a null number.
        InCallActivity.start(this, call.details.handle?.schemeSpecificPart, type)
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        // Unregister first so no late state change posts "pickUp" after "hangUp".
        call.unregisterCallback(callback)
        CallShowController.setCall(null)
        EventBus.getDefault().post(MessageEvent.getInstance("hangUp"))
    }
}

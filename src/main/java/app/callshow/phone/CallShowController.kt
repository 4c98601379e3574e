/*
 * Acts on the Telecom call held in a companion field that every instance shares. setCall stores
 * the call; answerCall answers it as audio-only, turns the speaker on and posts a "pickUp" event
 * on the default EventBus. hangUpCall disconnects it and posts "hangUp". release clears the shared
 * call and this instance's AudioManager, after which the speaker step does nothing.
 */
package app.callshow.phone

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.telecom.Call
import android.telecom.VideoProfile
import android.util.Log
import androidx.annotation.RequiresApi
import com.data.bean.MessageEvent
import org.greenrobot.eventbus.EventBus

@RequiresApi(api = Build.VERSION_CODES.M)
class CallShowController {

    companion object {
        /**
         * release on any instance clears this call for all of them.
         */
        var currentCall: Call? = null

        @JvmStatic
        fun setCall(call: Call?) {
            currentCall = call
        }
    }

    private var audioManager: AudioManager?

    //接听
    fun answerCall() {
        Log.e("call show", "CallShowController answer")

        if (null != currentCall) {
            currentCall!!.answer(VideoProfile.STATE_AUDIO_ONLY)  //接听方式
            // The speaker is switched on only after answer, and only when a call was held.
            enableSpeaker()
            EventBus.getDefault().post(MessageEvent.getInstance("pickUp"))
        }
    }

    //挂断
    fun hangUpCall() {
        Log.e("call show", "CallShowController disconnect")

        if (null != currentCall) {
            currentCall!!.disconnect()
            EventBus.getDefault().post(MessageEvent.getInstance("hangUp"))
        }
    }

    //释放连接
    fun release() {
        currentCall = null
        audioManager = null
    }

    //通道
    fun enableSpeaker() {
        // Sets the in-call mode first, then routes the audio to the speakerphone.
        if (audioManager != null) {
            audioManager!!.mode = AudioManager.MODE_IN_CALL
            audioManager!!.isSpeakerphoneOn = true
        }
    }

    constructor(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

}

/*
 * Shows a full-screen call screen over the lock screen for incoming, outgoing, connected and
 * dialer-launched calls, and picks its layout from a call type. initView reads the number and type
 * from either a tel-style data URI or the extras set by start, sets the window flags and binds the
 * buttons. loadData relies on those fields and on callHelper, so it must run after initView.
 * Answering and hanging up go through CallShowController, while EventBus messages switch to the
 * connected layout or close the screen. A main-looper Handler ticks once a second for the call
 * timer until releaseCall clears it.
 */
package com.torteren.show.call

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.RequiresApi
import app.callshow.phone.CallShowController
import app.callshow.phone.TimeFormatter
import app.dialog.PermissionTipDialog
import app.dialog.ToastUtils
import lib.download.core.CacheManager
import app.permission.request.PermissionRequest
import app.permission.request.PermissionResult
import app.report.util.CallReport
import lib.dialog.core.ConfirmDialog
import app.search.history.SpUtils
import app.search.history.ClickUtils
import com.data.bean.MessageEvent
import com.core.app.CallShowApp
import com.app.ui.base.BaseActivity
import com.xy.callshow.variety.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 来电界面
 */
@RequiresApi(Build.VERSION_CODES.M)
class InCallActivity : BaseActivity() {
    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. No data URI is set,
         * so initView reads these extras, and the type is read back with getSerializableExtra.
         */
        fun start(context: Context, phone: String?, type: PhoneCall.CallType?) {
            val intent = Intent(context, InCallActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("type", type)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }
    private var callType: PhoneCall.CallType? = null // 来电类型
    private var dialog: PermissionTipDialog? = null
    private var callHelper: CallShowController? = null
    /**
     * Starts from the "time" extra, or 0 if it is absent. It goes up by one per tick and is reset
     * to 0 by releaseCall.
     */
    private var elapsedSeconds = 0 // 计时
    /**
     * Set only by the tv_ysq click handler and never read back from AudioManager.
     */
    private var speakerOn: Boolean = false
    /**
     * Assigned only when the ringtone video is prepared in showVideo, so it stays null for
     * outgoing, dialing and connected layouts. toggleMute dereferences it inside a try, so tapping
     * mute before then changes nothing.
     */
    private var mediaPlayer: MediaPlayer? = null

    private var job: Job? = null
    private var phoneNumber: String? = null

    private var muted: Boolean = false // 静音

    /**
     * Message 100 is one tick. It first removes any other queued tick, so two calls to
     * showConnectedLayout still give one chain. Then it bumps the counter, refreshes the label,
     * reports with code 2 and queues the next tick in 1000 ms. After the third tick the label
     * shows TimeFormatter's text for 3.
     */
    private val timerHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                100 -> {
                    removeMessages(100)
                    elapsedSeconds++
                    findViewById<TextView>(R.id.tv_call_number_label)?.run {
                        text = "通话中：" + TimeFormatter.formatTime(elapsedSeconds)
                    }
                    CallReport.report(CallShowApp.instance.context as Application, 2, phoneNumber, elapsedSeconds)
                    sendEmptyMessageDelayed(100, 1000)
                }
            }
        }
    }

    /**
     * Voice-call volume captured by enableSpeakerphone and restored by disableSpeakerphone. It is
     * 0 until the first capture.
     */
    private var previousVolume = 0
    /**
     * The report codes are 1 for a ringing incoming call and 3 for an outgoing one, while ticks
     * send 2. A null type, for example a missing extra, falls to else and leaves the layout as
     * inflated.
     */
    override fun loadData() {
        findViewById<TextView>(R.id.tv_call_number).run {
            text = formatPhoneNumber(phoneNumber)
        }
        when(callType) {
            PhoneCall.CallType.CALL_IN -> {
                findViewById<TextView>(R.id.tv_call_number_label).run {
                    text = "来电"
                }

                showVideo()

                CallReport.report(CallShowApp.instance.context as Application, 1, phoneNumber)
            }

            PhoneCall.CallType.CALL_OUT -> {
                findViewById<TextView>(R.id.tv_call_number_label).run {
                    text = "呼叫中···"
                }
                hideVideo()
                // Throws if callHelper was not created by initView first.
                callHelper!!.enableSpeaker()

                CallReport.report(CallShowApp.instance.context as Application, 3, phoneNumber)
            }

            PhoneCall.CallType.CALL_ACTIVE -> {
                showConnectedLayout()
            }

            PhoneCall.CallType.CALL_MAKE -> {
                showDialingLayout()
            }

            else -> {}
        }
        // The address lookup runs for every call type, but only when a number was found.
        phoneNumber?.run {
            queryPhoneAddress()
        }
    }

    /**
     * Stops the ringtone video if it is playing, then hides rl_video and ll_call_3 and shows the
     * tv_ysq speaker button.
     */
    fun hideVideo() {
        if(findViewById<VideoView>(R.id.videoView).isPlaying) {
            findViewById<VideoView>(R.id.videoView).stopPlayback()
        }
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility= View.GONE
    }

    /**
     * Used for CALL_MAKE: hides the video, mute, speaker and ll_call_1 views.
     */
    fun showDialingLayout() {
        findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        findViewById<TextView>(R.id.tv_voice).visibility= View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility= View.GONE
        findViewById<LinearLayout>(R.id.ll_call_1).visibility = View.GONE
    }

    /**
     * The first tick arrives one second later, so the label keeps its previous text until then.
     */
    fun showConnectedLayout() {
        hideVideo()
        timerHandler.sendEmptyMessageDelayed(100, 1000) // 每 1 秒更新一次
    }

    /**
     * Only 11-character strings are split 3-4-4, so "12345678901" becomes "123-4567-8901". Any
     * other length, empty or null input is returned unchanged.
     */
    fun formatPhoneNumber(phoneNumber: String?): String? {
        return if (!TextUtils.isEmpty(phoneNumber) && phoneNumber!!.length == 11) {
            val prefix = phoneNumber.substring(0, 3)
            val middle = phoneNumber.substring(3, 7)
            val suffix = phoneNumber.substring(7)
            "$prefix-$middle-$suffix"
        } else phoneNumber
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_incall
    }

    override fun initView(savedInstanceState: Bundle?) {
        Log.e("call show", "initView ${intent.data}")
        // Registered so onEvent gets messages; releaseCall unregisters.
        EventBus.getDefault().register(this)
        callHelper = CallShowController(this)
        intent?.run {
            // A data URI means a dialer-style launch: the number comes from the URI and the type
            // becomes CALL_MAKE.
            if (data != null) {
                val dataUri = intent?.data?.toString()!!

                // For "tel:123" the split gives ["tel", "123"], so index 1 holds the number.
                val split = dataUri.split(":")
                if (split.isNotEmpty()) {
                    phoneNumber = split[1]
                    callType = PhoneCall.CallType.CALL_MAKE
                }
            } else {
                phoneNumber = getStringExtra("phone")
                // The cast yields null when the "type" extra is absent.
                callType = getSerializableExtra("type") as PhoneCall.CallType?
                elapsedSeconds = getIntExtra("time", 0)
            }
        }
        // These flags hide the navigation bar; sticky immersion lets a swipe show it for a while.
        window.decorView.systemUiVisibility = (0
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setWindowFlags()
        fillVideoLayout()

        ClickUtils.bind(findViewById(R.id.iv_phone_pick_up), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // For CALL_MAKE the number is handed to ACTION_CALL, which needs the CALL_PHONE
                // permission, and this screen closes. Any other type answers through the
                // controller.
                if(callType == PhoneCall.CallType.CALL_MAKE) {
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.data = Uri.parse("tel:$phoneNumber")
                    startActivity(intent)
                    finish()
                } else {
                    acceptCall()
                }

            }
        })
        ClickUtils.bind(findViewById(R.id.iv_phone_hang_up), object : ClickUtils.OnClickListener {
            override fun onClick() {
                hangUpCall()
            }
        })

        findViewById<TextView>(R.id.tv_voice).setOnClickListener {
            toggleMute(it)
        }
        ClickUtils.bind(findViewById(R.id.tv_sms), object : ClickUtils.OnClickListener {
            override fun onClick() {
                requestSmsPermission()
            }
        })
        ClickUtils.bind(findViewById(R.id.tv_ysq), object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Flips the stored state first, then applies the matching route and icon.
                if(!speakerOn) {
                    speakerOn = true
                    enableSpeakerphone()
                } else {
                    speakerOn = false
                    disableSpeakerphone()
                }
            }
        })
    }

    /**
     * Changes only the ringtone player's volume, and only while it is playing, yet the icon and
     * label flip regardless. Any exception, such as a null player, is swallowed before muted
     * changes, so the state stays as it was.
     */
    private fun toggleMute(view: View) {
        try {
            if (!muted) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.setVolume(0f, 0f) // 静音
                }
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first.
                resources.getDrawable(R.mipmap.ic_call_muted).run {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                    findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(null, this, null, null)
                    findViewById<TextView>(R.id.tv_voice).setCompoundDrawablePadding(4)
                    findViewById<TextView>(R.id.tv_voice).text = "取消静音"
                }
                muted = true
            } else {
                if (mediaPlayer!!.isPlaying)
                    mediaPlayer!!.setVolume(1f, 1f) // 恢复音量

                resources.getDrawable(R.mipmap.ic_call_mute).run {
                    setBounds(0, 0, minimumWidth, minimumHeight)
                    findViewById<TextView>(R.id.tv_voice).setCompoundDrawables(null, this, null, null)
                    findViewById<TextView>(R.id.tv_voice).setCompoundDrawablePadding(4)
                    findViewById<TextView>(R.id.tv_voice).text = "静音"
                }
                muted = false
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The icon is always reset. Route and volume change only if the speaker is on, and then the
     * volume goes back to previousVolume.
     */
    fun disableSpeakerphone() {
        try {
            resources.getDrawable(R.mipmap.ic_call_hands_free).run {
                setBounds(0, 0, minimumWidth, minimumHeight)
                findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, this, null, null)
                findViewById<TextView>(R.id.tv_ysq).setCompoundDrawablePadding(4)
            }
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            if (audioManager.isSpeakerphoneOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, previousVolume, 0)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * MODE_IN_CALL is set and the current volume saved before the check. If the speaker is already
     * on, previousVolume is overwritten with the current level, which may already be the maximum.
     */
    fun enableSpeakerphone() {
        try {
            resources.getDrawable(R.mipmap.ic_call_speaker).run {
                setBounds(0, 0, minimumWidth, minimumHeight)
                findViewById<TextView>(R.id.tv_ysq).setCompoundDrawables(null, this, null, null)
                findViewById<TextView>(R.id.tv_ysq).setCompoundDrawablePadding(4)
            }
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
            audioManager.setMode(AudioManager.MODE_IN_CALL)
            previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            if (!audioManager.isSpeakerphoneOn) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.isSpeakerphoneOn = true
                // 将通话音量设置为最大值
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Removes every pending tick, which stops the timer. It also resets the count and stops
     * receiving MessageEvent.
     */
    private fun releaseCall() {
        timerHandler.removeCallbacksAndMessages(null)
        elapsedSeconds = 0
        EventBus.getDefault().unregister(this)
    }

    /**
     * Pins the VideoView to all four edges of its RelativeLayout parent at match_parent, so the
     * video is stretched to fill it.
     */
    fun fillVideoLayout() {
        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).run {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            findViewById<VideoView>(R.id.videoView).layoutParams = this
        }
    }

    /**
     * Shown when SEND_SMS is denied: confirm opens ConfirmDialog and cancel does nothing.
     */
    private fun showConfirmDialog() {
        dialog = PermissionTipDialog(this, 4)
        dialog!!.callback = (object :PermissionTipDialog.PermissionResult {
            override fun cancel() {
            }

            override fun confirm() {
                ConfirmDialog.show(this@InCallActivity)
            }
        })
        dialog!!.show()
    }

    /**
     * Launched on the main dispatcher so the result can be written straight to tv_call_loc. The
     * job is kept for onDestroy to cancel. A failure or a null data field leaves the text as it
     * was.
     */
    private fun queryPhoneAddress() {
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params["number"] = phoneNumber!!
                CacheManager(3).api().queryPhone(params).run {
                    data?.run {
                        // Province and city joined, then a space and sp.
                        findViewById<TextView>(R.id.tv_call_loc).text = "${province}${city} ${sp}"
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * This does not finish the activity; onEvent closes it on a "hangUp" message.
     */
    private fun hangUpCall() {
        callHelper!!.hangUpCall()

    }

    private fun acceptCall() {
        callHelper!!.answerCall()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("call show", "onDestroy")
        // An active call also releases the controller, and the intent and type are cleared. Every
        // state stops the timer and unregisters from EventBus.
        if(callType == PhoneCall.CallType.CALL_ACTIVE) {
            intent = null
            callType = null
            callHelper!!.release()
            releaseCall()
        } else {
            releaseCall()
        }
        // Stops a pending address lookup from writing to the destroyed views.
        job?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        Log.e("call show", "event value ${event.message}")
        // "pickUp" starts the connected layout and timer; "hangUp" stops them and closes the
        // screen. Any other message is ignored.
        if(event.message == "pickUp") {
            showConnectedLayout()
        } else if(event.message == "hangUp") {
            releaseCall()
            finish()
        }
    }

    /**
     * setIntent is not called, so getIntent still returns the first intent and any new extras are
     * ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e("call show", "onNewIntent")
    }

    @SuppressLint("CheckResult")
    fun requestSmsPermission() {
        // The outcome is delivered to onSmsPermissionResult.
        PermissionRequest(this).request(Manifest.permission.SEND_SMS).subscribe(this@InCallActivity::onSmsPermissionResult)
    }

    private fun onSmsPermissionResult(permission: PermissionResult) {
        if(permission.granted) {
            ToastUtils(this, phoneNumber).show()
        } else {
            showConfirmDialog()
        }
    }

    /**
     * Plays the path stored under "CallPhoneVideo", or hides the video container when none is
     * saved. Either way it switches to the ringing controls: tv_bh and tv_ysq hidden, ll_call_3
     * shown.
     */
    fun showVideo() {
        val videoPath = SpUtils.getString("CallPhoneVideo")
        if(TextUtils.isEmpty(videoPath)) {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).run {
                setVideoPath(videoPath)
                start()
            }

        }
        findViewById<TextView>(R.id.tv_bh).visibility = View.GONE
        findViewById<TextView>(R.id.tv_ysq).visibility= View.GONE
        findViewById<LinearLayout>(R.id.ll_call_3).visibility = View.VISIBLE

        // On prepare, the player is kept for toggleMute, looped and set to full volume.
        // VideoInfoListener then clears the background once the first frame renders.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mp ->
            mediaPlayer = mp
            mp?.start()
            mp?.setLooping( true)
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.setVolume(1f, 1f)
            }
            mp!!.setOnInfoListener(VideoInfoListener(this))
        }
    }

    /**
     * Keeps the screen on, shows over the lock screen, goes fullscreen and wakes the display. The
     * mask equals the flags, so only these bits are set.
     */
    fun setWindowFlags() {
        var flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        flag = flag or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        flag = flag or WindowManager.LayoutParams.FLAG_FULLSCREEN
        flag = flag or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        window.setFlags(flag, flag)
    }

    override fun onPause() {
        super.onPause()
        // A CALL_MAKE screen closes as soon as it leaves the foreground, including after pick-up
        // launches ACTION_CALL. The isFinishing check skips a second finish.
        if (callType == PhoneCall.CallType.CALL_MAKE) {
            if (!isFinishing) {
                finish()
            }
        }
    }
}

/*
 * Shows a simulated incoming call screen filled from intent extras: the caller name, the number, a
 * background picked by style id, and optionally a ringtone from the app assets. The ringtone
 * player is created in initView only when "voice" is true. It is kept in mediaPlayer until
 * onDestroy pauses and releases it. Both the accept and refuse buttons simply close the screen.
 */
package com.midetia.ggddfc.werfsz

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.app.ui.base.BaseActivity
import com.xy.callshow.variety.R
import java.io.IOException

class FakeCallActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_fake_call

    var vibrator: Vibrator? = null
    var mediaPlayer: MediaPlayer? = null
    override fun loadData() {

    }

    /**
     * Cleanup runs in order: stop any vibration, pause a playing ringtone, then release the player
     * and drop both references.
     */
    override fun onDestroy() {
        super.onDestroy()
        vibrator?.cancel()
        vibrator = null
        // isRingPlaying is false when no player was created, so the pause is skipped when "voice"
        // was off; a created player is released either way.
        if (isRingPlaying) {
            pauseRingtone()
        }
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * False both when no player exists and when one exists but is not playing.
     */
    val isRingPlaying: Boolean
        get() = mediaPlayer?.isPlaying ?: false

    override fun initView(savedInstanceState: Bundle?) {
         findViewById<TextView>(R.id.tv_people).text = intent.getStringExtra("people")
        findViewById<TextView>(R.id.tv_number).text = intent.getStringExtra("number")

        val vibration = intent.getBooleanExtra("vibration", false)
        val voice = intent.getBooleanExtra("voice", false)

        if (voice) {
            playRingtone()
        }

        // Image resource for the selected call style
        val style = intent.getIntExtra("style", 0)
        // Any value outside 1 to 4, including the default 0, leaves the image from the layout in
        // place.
        when (style) {
            1 -> findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.ic_style_bg_1)
            2 -> findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.ic_style_bg_2)
            3 -> findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.ic_style_bg_3)
            4 -> findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.ic_style_bg_4)
        }
        findViewById<LinearLayout>(R.id.ll_call_refuse).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.ll_call_accept).setOnClickListener {
            finish()
        }
    }


    fun playRingtone() {
        try {
            // The asset lies inside the app package, so it is opened as a descriptor with a start
            // offset and length, and the player reads only that byte range.
            val fileDescriptor = assets.openFd("ring.aac")
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length)
            // The descriptor is closed once the data source is set, because the player keeps its
            // own reference.
            fileDescriptor.close()
            // prepare blocks until the player is ready. On an IOException the stack trace is
            // printed and no sound plays, but a player that was already created is still released
            // in onDestroy.
            mediaPlayer?.prepare()
            mediaPlayer?.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun pauseRingtone() {
        if (!isRingPlaying) {
            return
        }
        mediaPlayer?.pause()
    }
}

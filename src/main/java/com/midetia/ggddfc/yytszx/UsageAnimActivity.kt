/*
 * Plays the frame animation in iv_usage_anim inside a window pinned to the bottom of the screen,
 * full width and only as tall as its content. The animation starts in onCreate and is stopped in
 * onDestroy if it is still running.
 */
package com.midetia.ggddfc.yytszx

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.xy.callshow.variety.R

class UsageAnimActivity : AppCompatActivity() {
    private var animationDrawable: AnimationDrawable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_anim)
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setAttributes(params)
        val imageView = findViewById<ImageView>(R.id.iv_usage_anim)
        // The layout's image must be an AnimationDrawable; any other drawable makes this cast
        // throw.
        animationDrawable = imageView.drawable as AnimationDrawable
        animationDrawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (animationDrawable != null && animationDrawable!!.isRunning) {
            animationDrawable!!.stop()
        }
    }
}

/*
 * Builds a dialog window from a subclass's layout and a few overridable settings, then calls the
 * no-argument onCreate hook where subclasses wire up their views. Optional header and footer views
 * wrap the layout in a vertical column. The window is made transparent, sized to a share of the
 * screen width, and dimmed behind. Enter and exit animators, when a subclass supplies them, run on
 * the window's decor view at onStart and on dismiss.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

/**
 * 弹窗基类：显示 getLayoutId 的布局，按 getDimAmount 设背景透明度、按 getWidthRatio 设宽度占屏比，
 * 然后调用内容钩子 onCreate()。
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    open fun getDimAmount(): Float = 0.6f

    /** 宽度占屏幕宽度的比例 */
    open fun getWidthRatio(): Float = 0.85f

    open fun getHeaderView(): View? = null

    open fun getFooterView(): View? = null

    open fun getEnterAnimator(): AnimatorSet? = null

    open fun getExitAnimator(): AnimatorSet? = null

    /** 内容钩子：布局设置后调用，在这里找控件、设点击 */
    open fun onCreate() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val header = getHeaderView()
        val footer = getFooterView()
        // With neither header nor footer the layout is set directly; otherwise it is inflated into
        // a vertical LinearLayout between them, with root passed only so its layout params are
        // read.
        if (header == null && footer == null) {
            setContentView(getLayoutId())
        } else {
            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            header?.let { root.addView(it) }
            root.addView(LayoutInflater.from(context).inflate(getLayoutId(), root, false))
            footer?.let { root.addView(it) }
            setContentView(root)
        }
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Example: a 1080-pixel-wide screen with the default ratio 0.85 gives a 918-pixel-wide
            // dialog, and the height follows the content.
            setLayout(
                (context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(getDimAmount())
        }
        // Runs last, so the hook's findViewById calls see the content view already set.
        onCreate()
    }

    override fun onStart() {
        super.onStart()
        getEnterAnimator()?.run {
            setTarget(window?.decorView)
            start()
        }
    }

    override fun dismiss() {
        val exit = getExitAnimator()
        if (exit == null) {
            super.dismiss()
            return
        }
        // The real close waits until the exit animation ends.
        exit.setTarget(window?.decorView)
        exit.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                dismissNow()
            }
        })
        exit.start()
    }

    /**
     * Calls Dialog's own dismiss and skips the animated override, so the exit animation is not
     * started again.
     */
    private fun dismissNow() = super.dismiss()
}

/*
 * Hosts a four-tab bottom bar that switches fragments inside R.id.content. Each fragment is
 * created on its tab's first click and afterwards is only hidden or shown, so it keeps its views
 * while other tabs are open. A tab click runs one transaction: hide every tracked fragment, reset
 * all tab visuals, log an analytics event, set a dark status bar font, then add or show the target
 * and mark its tab selected. Tab one, the callVideoFragment tab, opens by default, and the back
 * key must be pressed twice within two seconds to finish.
 */
package com.app.main

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.app.ui.home.HomeFragment
import com.app.ui.base.BaseActivity
import com.telderix.ui.fragment.RingFragment
import com.app.ui.video.CallVideoFragment
import com.telderix.app.fragment.TimedCallFragment
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.xy.callshow.variety.R

class MainActivity: BaseActivity() {

    private val handler = Handler()
    private var lastBackPressTime: Long = 0 // 记录上次点击返回键的时间

    /**
     * Each fragment field stays null until that fragment is added, and hideFragments treats null
     * as nothing to hide; callVideoFragment is set in initView before any click can happen.
     */
    private var callVideoFragment:CallVideoFragment? = null
    private var homeFragment:HomeFragment? = null
    private var ringFragment : RingFragment? = null
    private var timedCallFragment : TimedCallFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Sets up the default tab and wires the four tab clicks; the handlers share one pattern and
     * differ only in fragment, event name and icons.
     */
    override fun initView(savedInstanceState: Bundle?) {

        // callVideoFragment must be non-null before showDefaultTab, which dereferences it with !! and
        // adds it as the first visible tab.
        if (callVideoFragment == null) {
            callVideoFragment = CallVideoFragment()
        }
        // A recreated activity starts again on the default tab, so the fragments that the system
        // restored, and that no field here tracks, are removed first.
        savedInstanceState?.let { supportFragmentManager.beginTransaction().apply { supportFragmentManager.fragments.forEach { remove(it) } }.commitNow() }
        showDefaultTab()
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            // Clicking the already selected tab returns early, so no transaction is built and the
            // analytics event is not logged again.
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                return@setOnClickListener
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                // Every existing fragment is hidden, the target included; the show queued later in
                // the same transaction runs after this hide, leaving only the target visible.
                hideFragments(transaction)
                // Resets all four tabs first so the lines below can restyle just this tab as
                // selected.
                resetTabs()
                MobclickAgent.onEvent(this, "tax")
                ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .init()
                // initView has already set callVideoFragment and nothing in this class clears it,
                // so for this tab the show branch is the one that runs.
                if (callVideoFragment == null) {
                    callVideoFragment = CallVideoFragment()
                    transaction.add(R.id.content, callVideoFragment!!)
                } else {
                    transaction.show(callVideoFragment!!)
                }
                findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.app_color))
                findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.ic_tax)
                findViewById<LinearLayout>(R.id.ll_one).isSelected = true
                // commit schedules the transaction to run later on the main thread, while the tab
                // visuals above change at once.
                transaction.commit()
            }
        }
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                return@setOnClickListener
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                hideFragments(transaction)
                resetTabs()
                MobclickAgent.onEvent(this, "home")
                ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .init()
                // The first visit adds HomeFragment to the container; later visits show the same
                // instance, keeping its views.
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                    transaction.add(R.id.content, homeFragment!!)
                } else {
                    transaction.show(homeFragment!!)
                }
                findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.app_color))
                findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.ic_discovery)
                findViewById<LinearLayout>(R.id.ll_two).isSelected = true
                transaction.commit()
            }
        }

        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                hideFragments(transaction)
                resetTabs()
                MobclickAgent.onEvent(this, "mine")
                ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .init()
                // Same lazy pattern as the other tabs: RingFragment is added once, then only
                // shown.
                if (ringFragment == null) {
                    ringFragment = RingFragment()
                    transaction.add(R.id.content, ringFragment!!)
                } else {
                    transaction.show(ringFragment!!)
                }
                findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.app_color))
                findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.ic_my)
                findViewById<LinearLayout>(R.id.ll_three).isSelected = true
                transaction.commit()
            }
        }

        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                return@setOnClickListener
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                hideFragments(transaction)
                resetTabs()
                MobclickAgent.onEvent(this, "mine")
                ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .init()
                // TimedCallFragment follows the same add-once, show-after pattern.
                if (timedCallFragment == null) {
                    timedCallFragment = TimedCallFragment()
                    transaction.add(R.id.content, timedCallFragment!!)
                } else {
                    transaction.show(timedCallFragment!!)
                }
                findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.app_color))
                findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.ic_settings)
                findViewById<LinearLayout>(R.id.ll_four).isSelected = true
                transaction.commit()
            }
        }
    }

    /**
     * Queues a hide for each fragment that has been created; null fields were never added, so they
     * are skipped.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        callVideoFragment?.let { transaction.hide(it) }
        homeFragment?.let { transaction.hide(it) }
        ringFragment?.let { transaction.hide(it) }
        timedCallFragment?.let { transaction.hide(it) }
    }

    /**
     * Returns selection, text color and icon of all four tabs to the unselected look; callers then
     * restyle one tab.
     */
    private fun resetTabs() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.unSelectText))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.unSelectText))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.unSelectText))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.unSelectText))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.ic_un_tax)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.drawable.ic_un_discovery)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.drawable.ic_un_my)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.drawable.ic_un_settings)
    }

    /**
     * Adds callVideoFragment without hiding anything, since on first creation no other tracked
     * fragment exists and on recreation initView has just removed the restored ones.
     */
    private fun showDefaultTab() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.content, callVideoFragment!!).commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.app_color))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.drawable.ic_tax)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    override fun loadData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending callback and message on handler so nothing queued on it runs after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onBackPressed() {
        // 判断是否在 2 秒内多次按下返回键
        val currentTime = System.currentTimeMillis()
        // The comparison is strict: with lastBackPressTime at 10000, a press at 11500 (gap 1500)
        // finishes, while one at 12500 (gap 2500) shows the toast again and resets the time; the
        // first press compares against 0 and so always shows the toast.
        if (currentTime - lastBackPressTime > 2000) {
            // 第一次按下返回键
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime // 记录当前时间
        } else {
            // 在 2 秒内再次按下返回键
            finish()
        }
    }
}

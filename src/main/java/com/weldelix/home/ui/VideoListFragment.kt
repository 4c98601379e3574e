/*
 * Extends CallVideoFragment with three click listeners, each holding the fragment it acts on. One
 * opens a record query page titled "备案". Another logs an event, sets the action to "call" and
 * opens the video. The third refuses to go on while offline, otherwise requests storage permission
 * and, in the callback, logs an event, stores the "VideoClick" flag and refreshes the setting
 * buttons.
 */
package com.weldelix.home.ui

import android.widget.Toast
import com.app.ui.video.CallVideoFragment
import com.umeng.analytics.MobclickAgent
import app.web.WebLauncher
import app.search.history.SpUtils
import app.search.history.ClickUtils.OnClickListener
import app.search.history.NetworkUtils
import app.common.requestStoragePermission

class VideoListFragment : CallVideoFragment() {
    class BeianClickListener(private val fragment: VideoListFragment) :
        OnClickListener {
        override fun onClick() {
            WebLauncher.openWebPage(
                fragment.requireActivity(),
                "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案", 1
            )
        }
    }

    // 监听器实现
    class CallClickListener(private val fragment: VideoListFragment) :
        OnClickListener {
        override fun onClick() {
            MobclickAgent.onEvent(fragment.requireContext(), "szldx")
            // The action is set before the open call, so the open step sees "call".
            setAction(fragment, "call")
            invokeOpenVideoAction(fragment)
        }
    }


    // 监听器实现
    class NetworkCheckClickListener(private val fragment: VideoListFragment) :
        OnClickListener {
        override fun onClick() {
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(fragment.requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
                // Returning here means no permission request is made while offline.
                return
            }
            val activity = fragment.requireActivity()
            activity.requestStoragePermission {
                MobclickAgent.onEvent(fragment.requireContext(), "yl")
                // The flag is saved before the buttons are refreshed.
                SpUtils.put("VideoClick", true)
                invokeUpdateSettingButtons(fragment)
            }
        }
    }
}

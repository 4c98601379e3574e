/*
 * Reflects download events on the ringtone list activity: the download bar is shown on start, its
 * percent text is updated during the download, and the bar is hidden on cancel, pause, error or
 * completion. The callbacks that touch views post that work through UiHandler.runOnUi. The
 * setAsRingtone flag, fixed at construction, decides what a finished or already present download
 * leads to: a write-settings check through the activity, or a toast.
 */
package com.midetia.ggddfc.uiigsz

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.xy.callshow.variety.R

import app.search.history.DebugLog
import app.search.history.NetworkUtils
import app.search.history.ToastUtils
import app.search.history.UiHandler
import lib.download.core.AnalyticsHelper
import lib.download.core.DownloadTask

class DownloadListener(
    private val setAsRingtone: Boolean,
    private val owner: RingtoneListActivity
) : AnalyticsHelper {
    /**
     * Runs without UiHandler, and leaves the download bar's visibility unchanged.
     */
    override fun onAlreadyDownloaded() {
        DebugLog.log("download onAlreadyDownload")
        if (setAsRingtone) {
            RingtoneListActivity.callCheckWriteSettings(owner)
        } else {
            ToastUtils.show("已下载")
        }
    }

    override fun onCompleted(task: DownloadTask?) {
        DebugLog.log("download onCompleted")
        UiHandler.runOnUi {
            onDownloadFinished(owner, setAsRingtone)
        }
    }

    override fun onStart(task: DownloadTask?) {
        DebugLog.log("download onStart")
        UiHandler.runOnUi {
            showDownloadBar(owner)
        }
    }

    override fun onCancel(task: DownloadTask?) {
        DebugLog.log("download onCancel")
        UiHandler.runOnUi {
            hideDownloadBar(owner)
        }
    }

    override fun onDownloading(task: DownloadTask?) {
        DebugLog.log("download onDownloading")
        UiHandler.runOnUi {
            updateLoadPercent(owner, task)
        }
    }

    /**
     * errorCode is ignored, so every error is handled alike.
     */
    override fun onError(task: DownloadTask?, errorCode: Int) {
        DebugLog.log("download onError")
        UiHandler.runOnUi {
            checkNetworkAndHideBar(owner)
        }
    }

    override fun onPrepare(task: DownloadTask?) {
        DebugLog.log("download onPrepare")
    }

    override fun onPause(task: DownloadTask?) {
        DebugLog.log("download onPause")
        UiHandler.runOnUi {
            hideBarOnPause(owner)
        }
    }

    companion object {
        fun checkNetworkAndHideBar(owner: RingtoneListActivity) {
            // The toast appears only when offline; the bar is hidden either way.
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(owner, "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            owner.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }

        fun hideDownloadBar(owner: RingtoneListActivity) {
            owner.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }

        fun showDownloadBar(owner: RingtoneListActivity) {
            owner.findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        }

        /**
         * The bar is hidden before the branch, so both outcomes leave it gone.
         */
        fun onDownloadFinished(owner: RingtoneListActivity, setAsRingtone: Boolean) {
            owner.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (setAsRingtone) {
                RingtoneListActivity.callCheckWriteSettings(owner)
            } else {
                ToastUtils.show("下载成功")
            }
        }

        fun updateLoadPercent(owner: RingtoneListActivity, task: DownloadTask?) {
            // If task or its progress is null, the template prints "null%".
            owner.findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
        }

        /**
         * Pause hides the bar just as cancel does, so no paused state stays on screen.
         */
        fun hideBarOnPause(owner: RingtoneListActivity) {
            owner.findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }
}

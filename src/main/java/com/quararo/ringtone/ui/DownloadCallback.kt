/*
 * Turns download lifecycle events into UI changes on the activity, logging each event first.
 * Start, progress, cancel, pause, error and completion post their work through UiHandler.runOnUi,
 * which shows the download layout, updates its percent label or hides it again. On completion and
 * on an already-downloaded file, refreshWhenDone chooses between calling requestWriteSettings on
 * the activity and showing a toast. Each UI step looks its views up by id every time, so the
 * activity's layout must contain them.
 */
package com.quararo.ringtone.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.xy.callshow.variety.R
import app.search.history.DebugLog
import app.search.history.NetworkUtils
import app.search.history.UiHandler
import app.search.history.ToastUtils
import lib.download.core.DownloadTask
import lib.download.core.AnalyticsHelper
import com.evnelia.app.ui.RankActivity

/**
 * 类注释：RankActivity 下载 回调
 */
class DownloadCallback(
    private val refreshWhenDone: Boolean,
    private val activity: RankActivity
) : AnalyticsHelper {
    /**
     * Unlike the other callbacks, this one acts on the calling thread without runOnUi, and it
     * leaves the download layout's visibility as it is.
     */
    override fun onAlreadyDownloaded() {
        DebugLog.log("download onAlreadyDownload")
        if (refreshWhenDone) {
            activity.requestWriteSettings()
        } else {
            ToastUtils.show("已下载")
        }
    }

    override fun onCompleted(task: DownloadTask?) {
        DebugLog.log("download onCompleted")
        UiHandler.runOnUi {
            handleDownloadResult(activity, refreshWhenDone)
        }
    }

    override fun onStart(task: DownloadTask?) {
        DebugLog.log("download onStart")
        UiHandler.runOnUi {
            showDownloadLayoutOnStart(activity)
        }
    }

    override fun onCancel(task: DownloadTask?) {
        DebugLog.log("download onCancel")
        UiHandler.runOnUi {
            hideDownloadLayoutOnCancel(activity)
        }
    }

    /**
     * Each progress event posts its own lookup and text update, so the label shows whatever the
     * last posted event carried.
     */
    override fun onDownloading(task: DownloadTask?) {
        DebugLog.log("download onDownloading")
        UiHandler.runOnUi {
            updateLoadPercent(activity, task)
        }
    }

    /**
     * The errorCode is not read: every error hides the layout in the same way.
     */
    override fun onError(task: DownloadTask?, errorCode: Int) {
        DebugLog.log("download onError")
        UiHandler.runOnUi {
            showNetworkErrorAndHideDownload(activity)
        }
    }

    /**
     * Only logs; the layout stays as it is until onStart shows it.
     */
    override fun onPrepare(task: DownloadTask?) {
        DebugLog.log("download onPrepare")
    }

    override fun onPause(task: DownloadTask?) {
        DebugLog.log("download onPause")
        UiHandler.runOnUi {
            hideDownloadLayoutOnPause(activity)
        }
    }

    /**
     * A null task or progress gives the text "null%", since toString is called on a nullable
     * Int.
     */
    private fun updateLoadPercent(activity: RankActivity, task: DownloadTask?) {
        val percentView = activity.findViewById<TextView>(R.id.tv_load_percent)
        percentView.text = task?.progress?.toInt().toString() + "%"
    }

    private fun hideDownloadLayoutOnCancel(activity: RankActivity) {
        val downloadLayout = activity.findViewById<LinearLayout>(R.id.ll_download)
        downloadLayout.visibility = View.GONE
    }

    private fun hideDownloadLayoutOnPause(activity: RankActivity) {
        val downloadLayout = activity.findViewById<LinearLayout>(R.id.ll_download)
        downloadLayout.visibility = View.GONE
    }

    private fun showDownloadLayoutOnStart(activity: RankActivity) {
        val downloadLayout = activity.findViewById<LinearLayout>(R.id.ll_download)
        downloadLayout.visibility = View.VISIBLE
    }

    /**
     * The layout is hidden before the branch, so both outcomes leave it gone.
     */
    private fun handleDownloadResult(activity: RankActivity, refreshWhenDone: Boolean) {
        val downloadLayout = activity.findViewById<LinearLayout>(R.id.ll_download)
        downloadLayout.visibility = View.GONE
        if (refreshWhenDone) {
            activity.requestWriteSettings()
        } else {
            ToastUtils.show("下载成功")
        }
    }

    private fun showNetworkErrorAndHideDownload(activity: RankActivity) {
        // The toast appears only when no connection is reported; any other error just hides the
        // layout without a message.
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(activity, "网络连接异常！", Toast.LENGTH_LONG).show()
        }
        val downloadLayout = activity.findViewById<LinearLayout>(R.id.ll_download)
        downloadLayout.visibility = View.GONE
    }
}

/*
 * Reflects the download lifecycle of a ringtone in the fragment's download panel. onStart shows
 * the ll_download panel and onDownloading writes the percentage into tv_load_percent. Completion,
 * error, pause and cancel all hide the panel. The panel callbacks pass their view work to
 * UiHandler.runOnUi. The companion helpers reach views through requireView, which throws
 * IllegalStateException if the fragment has no view by the time a block runs. checkSettings
 * decides whether a finished or already present file goes on to RingFragment.applyRingtone or only
 * shows a toast.
 */
package com.mellelix.ringtone.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import lib.download.core.AnalyticsHelper
import lib.download.core.DownloadTask
import app.search.history.DebugLog
import app.search.history.NetworkUtils
import app.search.history.ToastUtils
import app.search.history.UiHandler
import com.telderix.ui.fragment.RingFragment
import com.xy.callshow.variety.R

class RingDownloadListener(
    private val checkSettings: Boolean,
    private val fragment: RingFragment
) : AnalyticsHelper {

    override fun onStart(task: DownloadTask?) {
        DebugLog.log("download onStart")
        UiHandler.runOnUi { showDownloadLayout(fragment) }
    }

    override fun onPrepare(task: DownloadTask?) { DebugLog.log("download onPrepare") }

    override fun onDownloading(task: DownloadTask?) {
        DebugLog.log("download onDownloading")
        UiHandler.runOnUi { updateDownloadPercent(fragment, task) }
    }

    override fun onCompleted(task: DownloadTask?) {
        DebugLog.log("download onCompleted")
        UiHandler.runOnUi { handleDownloadResult(fragment, checkSettings) }
    }

    override fun onError(task: DownloadTask?, code: Int) {
        DebugLog.log("download onError")
        UiHandler.runOnUi { showNetworkErrorAndHide(fragment) }
    }

    override fun onPause(task: DownloadTask?) {
        DebugLog.log("download onPause")
        UiHandler.runOnUi { hideDownloadLayoutAfterPause(fragment) }
    }

    override fun onCancel(task: DownloadTask?) {
        DebugLog.log("download onCancel")
        UiHandler.runOnUi { hideDownloadLayout(fragment) }
    }

    /**
     * Unlike the other callbacks, this one acts on the calling thread instead of going through
     * UiHandler.runOnUi, and it leaves ll_download untouched.
     */
    override fun onAlreadyDownloaded() {
        DebugLog.log("download onAlreadyDownload")
        if (checkSettings) {
            RingFragment.applyRingtone(fragment)
        } else {
            ToastUtils.show("已下载")
        }
    }

    private companion object {
        private fun showNetworkErrorAndHide(fragment: RingFragment) {
            // The toast appears only when NetworkUtils reports no connection; the panel is hidden
            // in every case.
            if (!NetworkUtils.isConnected()) {
                Toast.makeText(fragment.requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
            }
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }

        private fun hideDownloadLayout(fragment: RingFragment) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }

        private fun showDownloadLayout(fragment: RingFragment) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        }

        /**
         * checkSettings is the listener's flag, not a download status: true continues to
         * the write-settings check, false only shows a toast.
         */
        private fun handleDownloadResult(fragment: RingFragment, checkSettings: Boolean) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
            if (checkSettings) {
                RingFragment.applyRingtone(fragment)
            } else {
                ToastUtils.show("下载成功")
            }
        }

        private fun updateDownloadPercent(fragment: RingFragment, task: DownloadTask?) {
            // The progress value is truncated by toInt, so a fractional progress of 42.7 shows as
            // "42%". When task or its progress is null, the string template yields "null%".
            fragment.requireView().findViewById<TextView>(R.id.tv_load_percent).text = "${task?.progress?.toInt()}%"
        }

        private fun hideDownloadLayoutAfterPause(fragment: RingFragment) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        }
    }
}

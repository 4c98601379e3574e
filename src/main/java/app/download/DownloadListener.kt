package app.download

import lib.download.core.DownloadTask

/** Download events for the video detail screen; each one arrives on the main thread. */
interface DownloadListener {
    /**
     * percent is the progress when the download starts; the other events carry only the task,
     * which may be null.
     */
    fun onStart(task: DownloadTask?, percent: Int)
    fun onWaiting(task: DownloadTask?)
    fun onPause(task: DownloadTask?)
    fun onSuccess(task: DownloadTask?)
    fun onRemove(task: DownloadTask?)
    fun onProgress(task: DownloadTask?)
    fun onFailure(task: DownloadTask?)
    fun onCancel()
}

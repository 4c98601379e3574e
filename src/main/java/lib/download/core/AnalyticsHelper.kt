package lib.download.core

/** The ring screens' download listener for CacheManager.download; each event arrives on the main thread. */
interface AnalyticsHelper {
    fun onAlreadyDownloaded()
    fun onPrepare(task: DownloadTask?)
    fun onStart(task: DownloadTask?)
    fun onDownloading(task: DownloadTask?)
    fun onCompleted(task: DownloadTask?)
    /**
     * The code is the HTTP status, or -1 when no response came.
     */
    fun onError(task: DownloadTask?, code: Int)
    fun onPause(task: DownloadTask?)
    fun onCancel(task: DownloadTask?)
}

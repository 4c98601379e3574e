package lib.download.core

/** Download events for CacheManager.download; each one arrives on the main thread. */
interface DownloadListener {
    fun onExist()
    /**
     * onPending and onStarted arrive back to back.
     */
    fun onPending(task: DownloadTask?)
    fun onStarted(task: DownloadTask?)
    fun onConnected(task: DownloadTask?)
    fun onCompleted(task: DownloadTask?)
    /**
     * progress is a whole percent, 0 to 100.
     */
    fun onProgress(task: DownloadTask?, progress: Int)
    fun onError(task: DownloadTask?)
    fun onWarn(task: DownloadTask?)
}

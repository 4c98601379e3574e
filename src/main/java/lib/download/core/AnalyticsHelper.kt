package lib.download.core

/** The ring screens' download listener for CacheManager.download; each event arrives on the main thread. */
interface AnalyticsHelper {
    fun onAlreadyDownloaded()
    fun onPrepare(task: BaseDialog?)
    fun onStart(task: BaseDialog?)
    fun onDownloading(task: BaseDialog?)
    fun onCompleted(task: BaseDialog?)
    fun onError(task: BaseDialog?, code: Int)
    fun onPause(task: BaseDialog?)
    fun onCancel(task: BaseDialog?)
}

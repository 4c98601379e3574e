package lib.download.core

/** One download: the URL, the local file it goes to and how far it has come (0 to 100). */
class DownloadTask(val url: String?, val path: String) {
    /**
     * Set on the main thread only; it is 100 once the file is complete.
     */
    var progress = 0f
}

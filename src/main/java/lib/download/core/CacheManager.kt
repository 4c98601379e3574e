/*
 * Downloads files by URL into a "download" folder under the app's cache and names their local
 * paths; an instance only hands out the API service for its server type. Each download overload
 * adapts its listener onto the private Events hooks, and fetch drives those hooks, posting every
 * event to the main thread. A file already at the URL's md5-based path counts as downloaded, so a
 * repeated URL fires exist and fetches nothing.
 */
package lib.download.core

import android.os.Handler
import android.os.Looper
import app.net.api.ApiClient
import com.core.app.CallShowApp
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlin.concurrent.thread

/**
 * An instance gives the retrofit service of one server type; the companion downloads files into
 * the app's cache folder and names their local paths. A URL always maps to the same file, and a
 * file already there counts as downloaded.
 */
class CacheManager(private val type: Int) {

    fun api() = ApiClient(type).getService()

    interface DownloadCallback {
        fun onFileDownloaded(filePath: String)
    }

    companion object {
        /**
         * Lowercased extensions that getRingPath treats as audio; for these URLs the ring is the
         * downloaded file itself.
         */
        private val AUDIO_TYPES = setOf("mp3", "m4a", "aac", "wav", "ogg", "amr", "flac")
        /**
         * fetch posts every event through this main-looper handler, so listeners run on the main
         * thread in the order the events were posted.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /** Local file of the URL: the md5 of the URL plus the URL's own extension. */
        fun toPath(url: String?): String {
            val ext = extension(url)
            return File(folder(), md5(url) + if (ext.isEmpty()) "" else ".$ext").path
        }

        /** An audio URL is its own ring file; the ring of a video is the audio extracted beside it. */
        fun getRingPath(url: String?): String =
            if (extension(url) in AUDIO_TYPES) toPath(url) else File(folder(), md5(url) + ".m4a").path

        /**
         * start maps to both onPending and onStarted, and progress to a whole percent; the HTTP
         * code is not passed on, and onWarn is not called here.
         */
        fun download(url: String?, listener: DownloadListener) = fetch(url, object : Events() {
            override fun exist() = listener.onExist()
            override fun start(task: DownloadTask) {
                listener.onPending(task)
                listener.onStarted(task)
            }
            override fun connected(task: DownloadTask) = listener.onConnected(task)
            override fun progress(task: DownloadTask) = listener.onProgress(task, task.progress.toInt())
            override fun done(task: DownloadTask) = listener.onCompleted(task)
            override fun fail(task: DownloadTask, code: Int) = listener.onError(task)
        })

        /**
         * Here an existing file is reported through onCancel, and connected is not forwarded.
         */
        fun download(url: String?, listener: app.download.DownloadListener) = fetch(url, object : Events() {
            override fun exist() = listener.onCancel()
            override fun start(task: DownloadTask) {
                listener.onStart(task, 0)
                listener.onWaiting(task)
            }
            override fun progress(task: DownloadTask) = listener.onProgress(task)
            override fun done(task: DownloadTask) = listener.onSuccess(task)
            override fun fail(task: DownloadTask, code: Int) = listener.onFailure(task)
        })

        /**
         * The only overload that passes the HTTP code on failure; the code is -1 when none was
         * read.
         */
        fun download(url: String?, listener: AnalyticsHelper) = fetch(url, object : Events() {
            override fun exist() = listener.onAlreadyDownloaded()
            override fun start(task: DownloadTask) {
                listener.onPrepare(task)
                listener.onStart(task)
            }
            override fun progress(task: DownloadTask) = listener.onDownloading(task)
            override fun done(task: DownloadTask) = listener.onCompleted(task)
            override fun fail(task: DownloadTask, code: Int) = listener.onError(task, code)
        })

        fun download(url: String?, callback: DownloadCallback) = download(url) { callback.onFileDownloaded(it) }

        /** [onDone] gets the local path, after a download or when the file is already there. */
        fun download(url: String?, onDone: (String) -> Unit) = fetch(url, object : Events() {
            // An existing file reports toPath(url), the same path a finished task holds; fail is
            // not overridden, so onDone runs only when the file is there.
            override fun exist() = onDone(toPath(url))
            override fun done(task: DownloadTask) = onDone(task.path)
        })

        /**
         * exist and done must be given; the other hooks default to doing nothing.
         */
        private abstract class Events {
            abstract fun exist()
            open fun start(task: DownloadTask) {}
            open fun connected(task: DownloadTask) {}
            open fun progress(task: DownloadTask) {}
            abstract fun done(task: DownloadTask)
            open fun fail(task: DownloadTask, code: Int) {}
        }

        /**
         * Fetches on a background thread into a .tmp file renamed when complete, so a file at the
         * path is always whole. Every event reaches the listener on the main thread.
         */
        private fun fetch(url: String?, events: Events) {
            val task = DownloadTask(url, toPath(url))
            // A file reaches the path only through the rename below, so its existence alone means
            // the download is complete.
            if (File(task.path).exists()) {
                mainHandler.post { events.exist() }
                return
            }
            // Posted before the thread starts, so start is queued ahead of every later event.
            mainHandler.post { events.start(task) }
            thread {
                val tmp = File(task.path + ".tmp")
                var code = -1
                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    code = connection.responseCode
                    // A status outside 200 to 299 goes to the catch, so fail receives that code
                    // and nothing is saved.
                    if (code !in 200..299) throw java.io.IOException("HTTP $code")
                    mainHandler.post { events.connected(task) }
                    // This is -1 when the server gives no length; in that case no progress is
                    // posted.
                    val total = connection.contentLengthLong
                    var loaded = 0L
                    var shown = -1
                    connection.inputStream.use { input ->
                        tmp.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                loaded += read
                                // Example: with total 2000 and loaded 515, the whole percent is
                                // 25; if shown was 24, shown becomes 25 and 25.75 is posted, so
                                // progress fires about once per percent.
                                if (total > 0 && (loaded * 100 / total).toInt() != shown) {
                                    shown = (loaded * 100 / total).toInt()
                                    val percent = loaded * 100f / total
                                    mainHandler.post {
                                        task.progress = percent
                                        events.progress(task)
                                    }
                                }
                            }
                        }
                    }
                    connection.disconnect()
                    // Renamed only after the stream has been fully copied and closed.
                    tmp.renameTo(File(task.path))
                    mainHandler.post {
                        task.progress = 100f
                        events.done(task)
                    }
                } catch (e: Exception) {
                    // Removes the partial .tmp file so the next attempt starts fresh.
                    tmp.delete()
                    mainHandler.post { events.fail(task, code) }
                }
            }
        }

        /**
         * Uses the external cache when there is one, else the internal cache; mkdirs creates the
         * folder on first use.
         */
        private fun folder() = File(CallShowApp.getApplication().let { it.externalCacheDir ?: it.cacheDir }, "download").apply { mkdirs() }

        private fun extension(url: String?) =
            url.orEmpty().substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").lowercase()

        private fun md5(url: String?) = MessageDigest.getInstance("MD5").digest(url.orEmpty().toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}

package lib.download.core

import android.app.Activity
import android.media.MediaFormat
import android.media.RingtoneManager
import android.os.Looper
import app.callshow.phone.AudioSeparator
import app.ringtone.RingtoneSetter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import testsupport.waitFor

/** Issue 7: files land from the stand-in server, a second download is "already downloaded",
 *  the audio is extracted from a downloaded video, and the ringtone reaches the system setting. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private var base = ""

    @Before
    fun startServer() {
        base = "http://127.0.0.1:${StubServer.start(0)}"
    }

    @After
    fun stopServer() = StubServer.stop()

    @Test
    fun downloadsExtractsAndSetsRingtone() {
        val ring = "$base/media/ring/r001.mp3"
        val video = "$base/media/video/v001.mp4"
        assertEquals(CacheManager.toPath(ring), CacheManager.toPath(ring))
        assertEquals(CacheManager.toPath(ring), CacheManager.getRingPath(ring))
        assertNotEquals(CacheManager.toPath(video), CacheManager.getRingPath(video))

        // A ring, by the lambda form: the callback runs on the main thread with the local path.
        var ringPath: String? = null
        CacheManager.download(ring) {
            assertTrue(Looper.getMainLooper().isCurrentThread)
            ringPath = it
        }
        waitFor("ring download") { ringPath != null }
        assertEquals(CacheManager.toPath(ring), ringPath)
        assertEquals(File("stubs/server/media/ring.mp3").length(), File(ringPath!!).length())

        // The same URL again: already downloaded.
        var already = false
        CacheManager.download(ring, object : AnalyticsHelper {
            override fun onAlreadyDownloaded() { already = true }
            override fun onPrepare(task: DownloadTask?) = throw AssertionError("prepare")
            override fun onStart(task: DownloadTask?) = throw AssertionError("start")
            override fun onDownloading(task: DownloadTask?) {}
            override fun onCompleted(task: DownloadTask?) = throw AssertionError("completed")
            override fun onError(task: DownloadTask?, code: Int) {}
            override fun onPause(task: DownloadTask?) {}
            override fun onCancel(task: DownloadTask?) {}
        })
        waitFor("already downloaded") { already }

        // A video, by the detail screen's listener: waiting, progress up to 100, success.
        val events = mutableListOf<String>()
        CacheManager.download(video, object : app.download.DownloadListener {
            override fun onStart(task: DownloadTask?, percent: Int) { events += "start" }
            override fun onWaiting(task: DownloadTask?) { events += "waiting" }
            override fun onPause(task: DownloadTask?) {}
            override fun onSuccess(task: DownloadTask?) { events += "success ${task!!.progress.toInt()}" }
            override fun onRemove(task: DownloadTask?) {}
            override fun onProgress(task: DownloadTask?) { events += "progress" }
            override fun onFailure(task: DownloadTask?) { events += "failure" }
            override fun onCancel() { events += "exists" }
        })
        waitFor("video download") { events.any { it.startsWith("success") || it == "failure" } }
        assertEquals(listOf("start", "waiting"), events.take(2))
        assertEquals("success 100", events.last())
        assertEquals(File("stubs/server/media/video.mp4").length(), File(CacheManager.toPath(video)).length())

        // A missing file fails and leaves nothing behind.
        var failed = false
        CacheManager.download("$base/media/ring/none.mp3", object : DownloadListener {
            override fun onExist() {}
            override fun onPending(task: DownloadTask?) {}
            override fun onStarted(task: DownloadTask?) {}
            override fun onConnected(task: DownloadTask?) {}
            override fun onCompleted(task: DownloadTask?) {}
            override fun onProgress(task: DownloadTask?, progress: Int) {}
            override fun onError(task: DownloadTask?) { failed = true }
            override fun onWarn(task: DownloadTask?) {}
        })
        waitFor("failed download") { failed }
        assertTrue(!File(CacheManager.toPath("$base/media/ring/none.mp3")).exists())

        // The audio of the downloaded video (the JVM has no mp4 parser: its audio track is declared;
        // the shadow muxer writes what the shadow extractor hands out).
        val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(CacheManager.toPath(video)), format, ByteArray(4096) { it.toByte() })
        var extracted: Boolean? = null
        AudioSeparator.extractAudio(CacheManager.toPath(video), CacheManager.getRingPath(video), object : AudioSeparator.Callback {
            override fun onResult(success: Boolean?) { extracted = success }
        })
        assertEquals(true, extracted)
        assertTrue(File(CacheManager.getRingPath(video)).exists())
        // A file with no audio track, or none at all: the callback hears of the failure.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(ringPath), MediaFormat.createVideoFormat("video/avc", 16, 16), ByteArray(16))
        for (input in listOf(ringPath!!, "$ringPath.none")) {
            extracted = null
            AudioSeparator.extractAudio(input, "$input.aac", object : AudioSeparator.Callback {
                override fun onResult(success: Boolean?) { extracted = success }
            })
            assertEquals(false, extracted)
        }

        // Setting the ring as ringtone reaches the system setting, then the listener.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var set = false
        RingtoneSetter.setRingtone(activity, ring, "夏夜晚风", "林夏", object : RingtoneSetter.OnRingtoneSetListener {
            override fun onRingtoneSet() { set = true }
        })
        assertTrue(set)
        val uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)
        assertEquals(File(ringPath!!).length(), activity.contentResolver.openInputStream(uri!!)!!.use { it.readBytes() }.size.toLong())
    }
}

/*
 * Covers the call-show video screens: the detail's actions and paging, a local video picker
 * reading an in-memory MediaStore provider, the call video list's paging, and the no-network
 * views. Each test starts StubServer on a free port, points callshow.api.2 at it, and registers a
 * Told on the default EventBus, which records each MessageEvent in order. Permissions, app ops,
 * overlays and the default dialer are set through shadows to steer each screen down the branch
 * under test. The local waitFor moves the clock in 16 ms frames so smooth scrolls can finish.
 */
package com.telderix.video.activity

import android.Manifest.permission.ANSWER_PHONE_CALLS
import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_CALL_LOG
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.media.MediaFormat
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.graphics.Bitmap
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import app.dialog.SettingResultDialog
import app.search.history.SpUtils
import app.search.history.VideoHistoryStore
import com.app.ui.home.HomeFragment
import com.data.bean.MessageEvent
import com.data.bean.VideoListResponse
import com.teltetec.ui.video.LocalVideoActivity
import com.torteren.show.call.PermissionGuideActivity
import com.xy.callshow.variety.R
import lib.download.core.CacheManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import testsupport.hosted
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaStore
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import testsupport.pull
import java.time.Duration
import com.app.ui.video.CallVideoFragment
import com.chad.library.adapter.base.BaseQuickAdapter

/** Job 4 (detail actions and paging), job 9 (local video as call show) and job 3's no-network view. */
@RunWith(RobolectricTestRunner::class)
class VideoActionsTest {

    /**
     * This getter reads the application again on every access.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds the server's address without a trailing slash. It serves both as the prefix of the
     * video URLs and as the source of the port for a restart.
     */
    private var base = ""
    private val told = Told()

    /**
     * A subscriber that records each MessageEvent's message, in the order received, for the
     * assertions on told.got.
     */
    class Told {
        val got = mutableListOf<String?>()
        @Subscribe fun on(event: MessageEvent) { got += event.message }
    }

    /** MediaStore rows of the device: five videos of 10, 15, 22, 30 and 31 s. */
    class MediaRows : ContentProvider() {
        /**
         * An in-memory database is created for each provider instance. query ignores the URI and
         * reads the video table, so every URI under this authority returns these rows.
         */
        private val db = SQLiteDatabase.create(null)
        override fun onCreate(): Boolean {
            db.execSQL("create table video(_id integer, duration integer)")
            // Ids run from 1 to 5 in this order, so the 15000 ms video has _id 2 and the 22000 ms
            // video has _id 3.
            listOf(10000, 15000, 22000, 30000, 31000).forEachIndexed { i, d -> db.execSQL("insert into video values(${i + 1}, $d)") }
            return true
        }
        /**
         * Projection, selection, arguments and sort order are passed straight to SQLite, with no
         * grouping.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = db.query("video", p, s, a, null, null, o)
        /**
         * The remaining operations return null or 0 and leave the table unchanged.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun start() {
        val port = StubServer.start(0)
        base = "http://127.0.0.1:$port"
        System.setProperty("callshow.api.2", "$base/")
        // The subscriber is registered before any screen starts, so events raised during setup are
        // recorded too.
        EventBus.getDefault().register(told)
    }

    @After
    fun stop() {
        // The default EventBus outlives each test instance. Without unregistering, an earlier
        // test's Told would keep receiving events.
        EventBus.getDefault().unregister(told)
        StubServer.stop()
    }

    /** Waits frame by frame: the detail's and the list's smooth scrolls need the clock to move. */
    private fun waitFor(what: String, check: () -> Boolean) = testsupport.waitFor(what, Duration.ofMillis(16), check)

    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    private fun RecyclerView.row(position: Int): View {
        // Exact specs give the list a 1080×1920 size, so rows sized to the parent have a real
        // height. !! throws if the position is not laid out within it.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The id, name and file name are all the same. The URL uses base, so this may be called only
     * after start().
     */
    private fun video(id: String) = VideoListResponse.DataDTO().apply { this.id = id; nm = id; url = "$base/media/video/$id.mp4" }

    /**
     * VideoDetailActivity.start is given a plain host so the intent it builds can be captured and
     * replayed. 318634 is the column the paging test later expects to be asked for.
     */
    private fun openDetail(videos: MutableList<VideoListResponse.DataDTO>, position: Int = 0): VideoDetailActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        VideoDetailActivity.start(host, videos, position, "318634", 0)
        return Robolectric.buildActivity(VideoDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun grantAll() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA, READ_PHONE_STATE, READ_CALL_LOG, READ_CONTACTS)
        ShadowSettings.setCanDrawOverlays(true)
        // Allows the write-settings and all-files app ops as well as the runtime grants and
        // overlays.
        allow(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED)
        allow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED)
    }

    /**
     * Sets the op's mode for this process's uid and the app's package.
     */
    private fun allow(op: String, mode: Int) =
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(op, Process.myUid(), app.packageName, mode)

    /** Waits for a new success dialog and confirms it. */
    private fun confirmNext(previous: Dialog?): Dialog {
        // The dialog must be a new instance, so a success dialog left from an earlier action does
        // not satisfy the wait.
        waitFor("success dialog") { ShadowDialog.getLatestDialog().let { it is SettingResultDialog && it !== previous && it.isShowing } }
        // Confirms the dialog and returns it, so the next call can pass it in as previous.
        return ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.comfirmText).performClick() }
    }

    @Test
    fun detailPreviewsSetsRingtoneAndCallShowAndDownloads() {
        ShadowEnvironment.addExternalDir("sdcard")
        val v = video("v001")
        // The local path CacheManager derives from the video URL, where the detail saves its
        // download.
        val video = File(CacheManager.toPath(v.url))
        val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024)
        // Registers one mono AAC track at 44100 Hz, with 4096 bytes of samples, for that path. A
        // MediaExtractor opened on the file sees this track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.path), format, ByteArray(4096) { it.toByte() })
        val detail = openDetail(mutableListOf(v))
        val row = detail.findViewById<RecyclerView>(R.id.rcv_video_list).row(0)

        // Nothing granted: each action asks for all-files access; once it is on, the next tap goes on.
        fun tapAskingStorage(id: Int) {
            // With the op errored, the tap shows the storage dialog. bt_quit opens the
            // all-files-access settings, and the second tap runs with the op allowed.
            allow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ERRORED)
            row.findViewById<View>(id).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_quit).performClick()
            assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(detail).nextStartedActivity.action)
            allow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED)
            row.findViewById<View>(id).performClick()
        }

        // Ringtone: downloads, then asks for write-settings; allowed, the system ringtone is the video's sound.
        allow(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ERRORED)
        tapAskingStorage(R.id.iv_refuse)
        // The intent is peeked instead of taken, so the next line can remove it and hand it back
        // as the result.
        waitFor("write settings") { shadowOf(detail).peekNextStartedActivity()?.action == Settings.ACTION_MANAGE_WRITE_SETTINGS }
        val settings = shadowOf(detail).nextStartedActivity
        allow(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED)
        // The settings result is returned while write settings is now allowed, and the ringtone
        // setting carries on.
        shadowOf(detail).receiveResult(settings, Activity.RESULT_OK, null)
        // This dialog is kept, so the call-show step can wait for a different one.
        val first = confirmNext(null)
        val ring = File(CacheManager.getRingPath(v.url))
        val uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)!!
        // The default ringtone URI resolves to as many bytes as the cached ring file holds.
        assertEquals(ring.length(), app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.size.toLong())
        assertEquals(ring.path, SpUtils.getString("CallShowRing"))
        // The download is whole: it matches the size of stubs/server/media/video.mp4, which the
        // server sends for this URL.
        assertEquals(File("stubs/server/media/video.mp4").length(), video.length())
        // Setting the ringtone leaves the call video empty.
        assertEquals("", SpUtils.getString("CallPhoneVideo"))

        // Preview opens its screen; its result refreshes the row and tells the other screens.
        row.findViewById<View>(R.id.tv_show).performClick()
        // The preview is started for a result, which is taken here and answered with OK.
        val preview = shadowOf(detail).nextStartedActivityForResult
        assertEquals(LocalVideoActivity::class.java.name, preview.intent.component!!.className)
        shadowOf(detail).receiveResult(preview.intent, Activity.RESULT_OK, null)
        // That one OK result raised exactly one event.
        assertEquals(listOf("setCallPhone"), told.got)

        // Call show: opens the guide while the call permissions are missing; with them,
        // the video is remembered, listed once and the other screens told.
        tapAskingStorage(R.id.iv_accept)
        waitFor("guide") { shadowOf(detail).peekNextStartedActivity()?.component?.className == PermissionGuideActivity::class.java.name }
        // With the call permissions and overlays in place, the same tap goes through to the
        // success dialog.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_CALL_LOG, READ_CONTACTS)
        ShadowSettings.setCanDrawOverlays(true)
        row.findViewById<View>(R.id.iv_accept).performClick()
        // The ringtone's dialog is excluded, so only the call-show dialog counts.
        confirmNext(first)
        assertEquals(video.path, SpUtils.getString("CallPhoneVideo"))
        assertEquals(listOf("setCallPhone", "setCallPhone"), told.got)
        // The video is listed in the history exactly once.
        assertEquals(listOf("v001"), VideoHistoryStore.getAll().map { it.id })
        assertEquals("已设定", row.findViewById<TextView>(R.id.tv_show).text.toString())
        assertTrue(row.findViewById<View>(R.id.tv_show).isShown)
        assertEquals(View.GONE, row.findViewById<View>(R.id.tv_video_bah).visibility)

        // Download: fetched again, then reported.
        video.delete()
        // The file was deleted just before, so its existence afterwards proves it was fetched
        // again.
        tapAskingStorage(R.id.tv_downlaod_video)
        waitFor("download toast") { ShadowToast.getTextOfLatestToast() == "下载成功" }
        assertTrue(video.exists())
        // The download panel is hidden once the download is reported.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.ll_download).visibility)
    }

    @Test
    fun detailLoadsNextPageNearTheEnd() {
        val videos = mutableListOf(video("v001"), video("v002"), video("v003"))
        // The detail opens on the middle one of three videos.
        val detail = openDetail(videos, 1)
        val list = detail.findViewById<RecyclerView>(R.id.rcv_video_list)
        // Laying out the list binds its rows before any scroll.
        list.row(1)
        // Opened on the second video and swiped back to the first: that one plays.
        list.smoothScrollToPosition(0)
        // Jzvd.CURRENT_JZVD is the active player, so matching row 0's player by identity means row
        // 0 is playing.
        waitFor("first video plays") { Jzvd.CURRENT_JZVD === list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<Jzvd>(R.id.jz_video) }
        // Landing on the second-to-last video asks for page 1 (ten more of column 318634); while
        // the server is down that fails, and landing there again asks for page 1 once more.
        StubServer.stop()
        // Index 1 of 3 is the second-to-last video, which triggers the request for the next page.
        list.smoothScrollToPosition(1)
        // Waits until the scroll stops and the page task has completed; it has failed, because the
        // server is down.
        waitFor("failed page") { list.scrollState == RecyclerView.SCROLL_STATE_IDLE && detail.pendingTask?.isCompleted == true }
        StubServer.start(base.substringAfterLast(':').toInt())
        list.smoothScrollToPosition(2)
        // The list leaves index 1 and fully shows the last video, so landing on index 1 again asks
        // once more.
        waitFor("last video") { list.scrollState == RecyclerView.SCROLL_STATE_IDLE && (list.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 2 }
        list.smoothScrollToPosition(1)
        // 3 videos plus a page of ten gives 13.
        waitFor("next page") { list.count() == 13 }
        // The appended page begins at index 3.
        assertEquals("v011", videos[3].id)
    }

    @Test
    fun localVideoListsShortVideosAndConfirmsOne() {
        // MediaRows is registered under MediaStore.AUTHORITY, so the app's MediaStore video
        // queries reach it.
        Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)
        // The JVM cannot decode the covers of SDK 35's thumbnail path: every video gets this one.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888))
        val local = Robolectric.buildActivity(LocalVideoActivity::class.java).setup().get()
        val list = local.findViewById<RecyclerView>(R.id.rcv_local_video)
        // 15, 22 and 30 s are kept; 10 and 31 s are not.
        assertEquals(3, list.count())
        // Row 1 is the 22000 ms video, shown as minutes and seconds.
        assertEquals("00:22", list.row(1).findViewById<TextView>(R.id.tv_long_time).text.toString())

        // Permissions missing: the permission screen opens instead; back from it with all
        // granted, the confirm dialog shows.
        list.row(0).performClick()
        // The guide is started for a result, so its answer can be replayed into the local screen.
        val guide = shadowOf(local).nextStartedActivityForResult
        assertEquals(PermissionGuideActivity::class.java.name, guide.intent.component!!.className)
        grantAll()
        shadowOf(app).grantPermissions(CALL_PHONE, ANSWER_PHONE_CALLS)
        // The app is made the default dialer, in addition to every grant, before the guide is
        // built.
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        val granted = Robolectric.buildActivity(PermissionGuideActivity::class.java, guide.intent).setup().get()
        // The guide is built with everything granted, and its own result code is forwarded to the
        // local screen.
        shadowOf(local).receiveResult(guide.intent, shadowOf(granted).resultCode, null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.comfirmText).performClick()
        // Row 0 is the 15000 ms video, whose _id is 2, so the stored value is the video content
        // URI ending in 2.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2).toString(), SpUtils.getString("CallPhoneVideo"))
        assertEquals(listOf("setCallPhone"), told.got)
        assertEquals(Activity.RESULT_OK, shadowOf(local).resultCode)
        // After the confirmation the local screen answers OK and finishes.
        assertTrue(local.isFinishing)
    }

    @Test
    fun callVideoListPagesInPlaceAndKeepsALocalClip() {
        ShadowEnvironment.addExternalDir("sdcard")
        grantAll()
        val list = hosted(CallVideoFragment())
        val videos = list.requireView().findViewById<RecyclerView>(R.id.rcv_video_list)
        // The first page holds 20 videos.
        waitFor("videos") { videos.count() == 20 }
        videos.row(0)
        // Scrolling to index 18, near the end, appends the second page and makes 40.
        videos.smoothScrollToPosition(18)
        waitFor("next page") { videos.count() == 40 }
        // The visible position stays at 18, so the page is appended without resetting the list.
        assertEquals(18, (videos.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        videos.smoothScrollToPosition(20)
        // Index 20 holds v021, the 21st video.
        waitFor("21st video") { list.getCurrentVideo()?.id == "v021" }
        // Dragged so that the next video is bound, then settled back: the actions stay on the 21st.
        videos.scrollBy(0, 100)
        assertEquals("v022", list.getCurrentVideo()?.id)
        // Settling back on index 20 makes v021 current again.
        videos.smoothScrollToPosition(20)
        waitFor("settled back") { videos.scrollState == RecyclerView.SCROLL_STATE_IDLE && (videos.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 20 }
        assertEquals("v021", list.getCurrentVideo()?.id)

        // A clip chosen on the local video screen stays the call show: no dialog of the list's own.
        // (The category rows clear the stored video whenever the app is not the default dialer.)
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        list.requireView().findViewById<View>(R.id.tv_local_video).performClick()
        val local = shadowOf(list.requireActivity()).nextStartedActivityForResult
        assertEquals(LocalVideoActivity::class.java.name, local.intent.component!!.className)
        // Stores a clip as the local screen would before it returns OK.
        SpUtils.put("CallPhoneVideo", "content://media/external/video/media/2")
        shadowOf(list.requireActivity()).receiveResult(local.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        // Passes both when no dialog was ever shown and when the latest one is closed.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        // The stored clip is unchanged after the result is handled.
        assertEquals("content://media/external/video/media/2", SpUtils.getString("CallPhoneVideo"))
    }

    @Test
    fun reloadAfterNetworkReturnsShowsEachColumnOnce() {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val home = HomeFragment()
        // The same steps run on both fragments; only the id of the video list differs.
        for (fragment in listOf(home, CallVideoFragment())) {
            hosted(fragment)
            val view = fragment.requireView()
            val columns = view.findViewById<RecyclerView>(R.id.rcv_sub)
            val videos = view.findViewById<RecyclerView>(if (fragment === home) R.id.rcv_video else R.id.rcv_video_list)
            waitFor("columns and videos") { columns.count() > 0 && videos.count() > 0 }
            // The column count is recorded before going offline, for comparison after the reload.
            val shown = columns.count()
            cm.setActiveNetworkInfo(null)
            // Offline, a pull on the home grid or a column tap on the list shows the no-network view.
            if (fragment === home) pull(view.findViewById(R.id.refreshLayout), up = false) else columns.row(1).performClick()
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_no_network).visibility)
            cm.setActiveNetworkInfo(online)
            val before = videos.adapter
            // A reload counts whether it swaps the adapter or gives the BaseQuickAdapter a new
            // data list.
            val beforeData = (before as? BaseQuickAdapter<*, *>)?.data
            view.findViewById<View>(R.id.tv_try_again).performClick()
            waitFor("reloaded") { videos.count() > 0 && (videos.adapter !== before || (before as? BaseQuickAdapter<*, *>)?.data !== beforeData) }
            // The column count is unchanged, so the retry does not add the columns a second time.
            assertEquals(shown, columns.count())
            assertEquals(View.VISIBLE, videos.visibility)
        }
    }

    @Test
    fun homeOfflineShowsNoNetworkUntilRetriedOnline() {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // The device is offline before the fragment is hosted, so the first load already finds no
        // network.
        cm.setActiveNetworkInfo(null)
        val home = hosted(HomeFragment())
        val noNetwork = home.requireView().findViewById<View>(R.id.ll_no_network)
        val retry = home.requireView().findViewById<View>(R.id.tv_try_again)
        assertEquals(View.VISIBLE, noNetwork.visibility)
        // The refresh layout stays hidden while the no-network view is shown.
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.refreshLayout).visibility)
        retry.performClick()
        // A retry while still offline only shows a toast and keeps the view.
        assertEquals("请检查网络是否连接!", ShadowToast.getTextOfLatestToast())

        cm.setActiveNetworkInfo(online)
        retry.performClick()
        // Back online, the retry hides the view right away, and the videos arrive later.
        assertEquals(View.GONE, noNetwork.visibility)
        waitFor("videos") { home.requireView().findViewById<RecyclerView>(R.id.rcv_video).count() > 0 }
    }
}

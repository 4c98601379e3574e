/*
 * Robolectric tests for the video screens, the welcome and agreement flow, the main tabs, and the
 * mine and settings screens. Before each test, StubServer starts and the callshow.api.2 property
 * is set to its address, so list loads and downloads reach the stub; the server stops after each
 * test. Fragments are hosted with hosted, lists are laid out with row before their view holders
 * are read, and waitFor polls until a condition holds.
 */
package com.app.main

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.AgreementPrefs
import app.search.history.SpUtils
import app.search.history.VideoHistoryStore
import com.app.ui.home.HomeFragment
import com.app.ui.mine.AboutActivity
import com.app.ui.mine.MineActivity
import com.app.ui.mine.SettingActivity
import com.app.ui.video.CallVideoFragment
import com.data.bean.VideoListResponse
import com.midetia.ggddfc.yytszx.CallHistoryActivity
import com.midetia.ggddfc.yytszx.UsageAnimActivity
import com.telderix.app.fragment.TimedCallFragment
import com.telderix.ui.fragment.RingFragment
import com.telderix.video.activity.VideoDetailActivity
import com.teltetec.ui.video.LocalVideoActivity
import com.webshell.ui.web.SimpleWebActivity
import com.webshell.ui.web.WebActivity
import com.xy.callshow.variety.R
import lib.download.core.CacheManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.util.DataSource
import android.media.MediaFormat
import com.torteren.show.call.PermissionGuideActivity
import testsupport.pull
import testsupport.waitFor
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import java.time.Duration

/** Jobs 1, 2, 9, 10, 14, 18 (settings), 19 and 20: the screens of the VIDEO area. */
@RunWith(RobolectricTestRunner::class)
class VideoScreensTest {

    /**
     * The Robolectric application of the current test, read afresh on each access.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Kept so that a test which stops the server can restart it on the same address.
     */
    private var port = 0

    @Before
    fun startServer() {
        // StubServer.start returns the port it listens on, and that port goes into the API base
        // address.
        port = StubServer.start(0)
        System.setProperty("callshow.api.2", "http://127.0.0.1:$port/")
    }

    @After
    fun stopServer() = StubServer.stop()

    /**
     * Zero while no adapter is attached, so waitFor can poll before the list is set up.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    private fun RecyclerView.row(position: Int): View {
        // A manual measure and layout at 1080 by 1920 binds the rows so that a holder can be
        // found; the !! fails if the position was not laid out.
        measure(0, 0); layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun homeLoadsColumnsAndVideosAndOpensDetail() {
        ShadowEnvironment.addExternalDir("sdcard")
        val home = hosted(HomeFragment())
        val columns = home.requireView().findViewById<RecyclerView>(R.id.rcv_sub)
        val videos = home.requireView().findViewById<RecyclerView>(R.id.rcv_video)
        waitFor("columns and videos") { columns.count() > 0 && videos.count() > 0 }
        // The size of one page, used to predict the count after each further page.
        val firstVideos = videos.count()
        val refresh = home.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Pulling up loads pages 2 and 3, each adding one page's worth; pulling down then
        // refreshes back to the first page.
        for (pages in 2..3) {
            pull(refresh, up = true)
            waitFor("page $pages") { videos.count() == pages * firstVideos }
        }
        pull(refresh, up = false)
        waitFor("first page again") { videos.count() == firstVideos }

        // A tap opens the detail, which pages on its own list: the grid then pages on with each video once.
        videos.row(0).performClick()
        val started = shadowOf(home.requireActivity()).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, started.component!!.className)
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, started).setup().get()
        val pager = detail.findViewById<RecyclerView>(R.id.rcv_video_list)
        // Lays out the pager so that rows exist before scrolling.
        pager.row(0)
        // Scrolling to two before the end of the first page makes the detail screen load its next
        // page.
        pager.smoothScrollToPosition(firstVideos - 2)
        waitFor("detail's next page", Duration.ofMillis(16)) { pager.count() == 2 * firstVideos }
        pull(refresh, up = true)
        waitFor("grid's next page") { videos.count() >= 2 * firstVideos }
        // Any duplicate id in the grid's data would make the distinct list shorter than the full
        // list.
        val ids = (videos.adapter as BaseQuickAdapter<*, *>).data.map { (it as VideoListResponse.DataDTO).id }
        assertEquals(ids.distinct(), ids)

        // Choosing another column resets the grid to a single page.
        columns.row(1).performClick()
        waitFor("other column") { videos.count() == firstVideos }
    }

    @Test
    fun callVideoSetAsCallShowDownloadsExtractsAndChecksPermissions() {
        ShadowEnvironment.addExternalDir("sdcard")
        val list = hosted(CallVideoFragment())
        val videos = list.requireView().findViewById<RecyclerView>(R.id.rcv_video_list)
        waitFor("videos") { videos.count() > 0 }
        val row = videos.row(0)
        // The ring path depends on this URL, so the shadow extractor is given an audio track for
        // its local file before the download.
        val url = list.getCurrentVideo()!!.url
        val format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024)
        // Registers one AAC track of 4096 bytes under the local video path, so the extraction
        // after the download finds audio to write to the ring file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(CacheManager.toPath(url)), format, ByteArray(4096) { it.toByte() })

        row.findViewById<View>(R.id.tv_set).performClick()
        var opened: Intent? = null
        // The permission guide opens only after the download and the extraction finish;
        // nextStartedActivity is consumed when read, so the first non-null value is kept.
        waitFor("permission screen after download and extraction") {
            opened = opened ?: shadowOf(list.requireActivity()).nextStartedActivity
            opened != null
        }
        assertEquals(PermissionGuideActivity::class.java.name, opened!!.component!!.className)
        assertTrue(java.io.File(CacheManager.getRingPath(url)).exists())
        // The download progress view is hidden again once the work is done.
        assertEquals(View.GONE, list.requireView().findViewById<View>(R.id.ll_download).visibility)

        // With the permissions in place the success dialog confirms the video as call show.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CONTACTS)
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        row.findViewById<View>(R.id.tv_set).performClick(); idle()
        (ShadowDialog.getLatestDialog() as app.dialog.SettingResultDialog).findViewById<View>(R.id.comfirmText).performClick()
        // Confirming stores the local video path under "CallPhoneVideo".
        assertEquals(CacheManager.toPath(url), SpUtils.getString("CallPhoneVideo"))

        // Leaving while a download runs: its later events find no screen and are dropped.
        val video = java.io.File(CacheManager.toPath(url))
        // Deleted so that the next tap really downloads again.
        video.delete()
        row.findViewById<View>(R.id.tv_downlaod_video).performClick()
        // The fragment is removed at once while the download runs; the test passes if the late
        // events cause no crash.
        list.parentFragmentManager.beginTransaction().remove(list).commitNow()
        waitFor("download after leaving") { video.exists() }
        // Runs the events posted by the finished download against the removed fragment.
        idle()
    }

    @Test
    fun callVideoListLoadsCategoriesAndVideos() {
        // The server unreachable: the no-network view; retried once it is back, the list.
        StubServer.stop()
        val list = hosted(CallVideoFragment())
        val noNetwork = list.requireView().findViewById<View>(R.id.ll_no_network)
        waitFor("no-network view") { noNetwork.visibility == View.VISIBLE }
        // Restarted on the same port, so the address set in startServer still works.
        StubServer.start(port)
        list.requireView().findViewById<View>(R.id.tv_try_again).performClick()
        val categories = list.requireView().findViewById<RecyclerView>(R.id.rcv_sub)
        val videos = list.requireView().findViewById<RecyclerView>(R.id.rcv_video_list)
        waitFor("categories and videos") { categories.count() > 0 && videos.count() > 0 }
        assertEquals(View.VISIBLE, videos.visibility)
        // The second category reloads the list, after which getCurrentVideo has a video to return.
        categories.row(1).performClick()
        waitFor("videos of the second category") { videos.count() > 0 }
        assertTrue(list.getCurrentVideo() != null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A list item with an id, a name and a URL derived from the id, for tests that need no server
     * list.
     */
    private fun video(id: String) = VideoListResponse.DataDTO().apply {
        this.id = id
        nm = "video $id"
        url = "http://127.0.0.1/media/$id.mp4"
    }

    @Test
    fun welcomeShowsAgreementUntilAgreed() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Agreeing saves the agreement, starts MainActivity and finishes the welcome screen.
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AgreementPrefs.isAgreed())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)

        // Agreed once: the next start goes straight on.
        ShadowDialog.reset()
        // The dialogs were reset first, so a null latest dialog means this second start showed
        // none.
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun welcomeCancelLeaves() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Cancel finishes the screen without saving the agreement or starting another screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(welcome.isFinishing)
        assertFalse(AgreementPrefs.isAgreed())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun agreementPagesOpenFromAssets() {
        // "privacy_agreement" is one of WebActivity's agreement names, so it loads from the
        // assets, and the asset file must exist.
        val intent = Intent(app, WebActivity::class.java).putExtra("url", "privacy_agreement").putExtra("title", "隐私协议")
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("隐私协议", web.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(
            "file:///android_asset/privacy_agreement.html",
            shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        )
        assertNotNull(app.assets.open("privacy_agreement.html"))

        // SimpleWebActivity passes any other URL through the same pageUrl unchanged.
        val link = Intent(app, SimpleWebActivity::class.java).putExtra("url", "https://example.org/").putExtra("title", "备案")
        val simple = Robolectric.buildActivity(SimpleWebActivity::class.java, link).setup().get()
        assertEquals("https://example.org/", shadowOf(simple.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("备案", simple.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun mainTabsHostTheirFragments() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var main = controller.get()
        idle()
        // Exactly one of the four tab fragments may be visible; single throws otherwise.
        fun shown() = main.supportFragmentManager.fragments.filter { it is CallVideoFragment || it is HomeFragment || it is RingFragment || it is TimedCallFragment }.single { !it.isHidden }
        assertTrue(shown() is CallVideoFragment)
        main.findViewById<View>(R.id.ll_two).performClick(); idle()
        assertTrue(shown() is HomeFragment)
        main.findViewById<View>(R.id.ll_three).performClick(); idle()
        assertTrue(shown() is RingFragment)
        main.findViewById<View>(R.id.ll_four).performClick(); idle()
        assertTrue(shown() is TimedCallFragment)
        // Switching away and back must reuse the same fragment, and there must be four tab
        // fragments in total, one per tab.
        val first = shown()
        main.findViewById<View>(R.id.ll_one).performClick(); idle()
        main.findViewById<View>(R.id.ll_four).performClick(); idle()
        assertTrue(shown() === first)
        assertEquals(4, main.supportFragmentManager.fragments.count { it is CallVideoFragment || it is HomeFragment || it is RingFragment || it is TimedCallFragment })
        // Recreated (as on rotation), it starts again on the first tab, alone on screen.
        main = controller.recreate().get(); idle()
        assertTrue(shown() is CallVideoFragment)

        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun historyListsSelectsAndDeletes() {
        VideoHistoryStore.add(video("1"))
        VideoHistoryStore.add(video("2"))
        // Video 2 is set as the current call show, so deleting it must also clear that setting.
        SpUtils.put("CallPhoneVideo", CacheManager.toPath(video("2").url))
        val history = Robolectric.buildActivity(CallHistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.rcv_call_history)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)

        // Newest first; tap opens the detail screen.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(VideoDetailActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // The first tv_edit click enters selection mode and shows the check boxes; after a box is
        // checked, tv_edit is enabled, and clicking it asks for confirmation before deleting.
        history.findViewById<View>(R.id.tv_edit).performClick()
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val check = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.cb_history)
        assertEquals(View.VISIBLE, check.visibility)
        check.performClick()
        assertTrue(history.findViewById<View>(R.id.tv_edit).isEnabled)
        history.findViewById<View>(R.id.tv_edit).performClick()
        // tv_confirm_sure confirms the deletion, and the idle lets it finish.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_sure).performClick()
        idle()

        // Position 0 held video 2, the newest, so only video 1 remains.
        assertEquals(listOf("1"), VideoHistoryStore.getAll().map { it.id })
        assertEquals("", SpUtils.getString("CallPhoneVideo"))
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun mineEntriesOpenTheirScreens() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // Clicks an entry and returns the activity it started; nextStartedActivity removes that
        // start, so each call sees only its own.
        fun opens(id: Int): Intent {
            mine.findViewById<View>(id).performClick(); idle()
            return shadowOf(app).nextStartedActivity
        }
        assertEquals(CallHistoryActivity::class.java.name, opens(R.id.rl_call_show).component!!.className)
        assertEquals(SettingActivity::class.java.name, opens(R.id.rl_setting).component!!.className)
        assertEquals(AboutActivity::class.java.name, opens(R.id.icon_gy_user).component!!.className)
        assertEquals("com.app.ui.feedback.FeedbackActivity", opens(R.id.rl_yjfk_mine).component!!.className)
        val page = opens(R.id.rl_ys)
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // The privacy entry passes the agreement name rather than a full URL, so WebActivity
        // resolves it from the assets.
        assertEquals("privacy_agreement", page.getStringExtra("url"))
        assertEquals(SimpleWebActivity::class.java.name, opens(R.id.tv_mine_bah).component!!.className)
    }

    @Test
    fun settingsOpenTheirDialogs() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        Robolectric.buildActivity(AboutActivity::class.java).setup()

        setting.findViewById<View>(R.id.tv_clear_cache).performClick()
        // The file is written after the dialog opens and before confirming, so the clearing must
        // happen on confirm and empty the whole cache folder.
        java.io.File(setting.cacheDir, "old.tmp").writeText("x")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()
        assertEquals(0, setting.cacheDir.listFiles()!!.size)

        setting.findViewById<View>(R.id.tv_quit).performClick()
        // The quit dialog's bt_quit confirms and finishes the settings screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_quit).performClick()
        assertTrue(setting.isFinishing)
    }

    @Test
    fun cancelAccountWarnsThenConfirms() {
        // Set first so the test can see that confirming the cancellation clears it.
        AgreementPrefs.setAgreed(true)
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.tv_cancel_account).performClick()
        // The first dialog warns, and its tv_sure opens the second dialog, which is titled as the
        // final confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("确认注销", confirm.findViewById<TextView>(R.id.tv_title).text.toString())
        confirm.findViewById<View>(R.id.tv_sure).performClick()
        assertFalse(AgreementPrefs.isAgreed())
        assertTrue(setting.isFinishing)
    }

    @Test
    fun detailShowsTheVideosAndRemembersMute() {
        val host = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        VideoDetailActivity.start(host, mutableListOf(video("1"), video("2")), 1, "318633", 4)
        val started = shadowOf(host).nextStartedActivity
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, started).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.rcv_video_list)
        assertEquals(2, list.adapter!!.itemCount)
        // Reads the current mute flag so that the check holds whatever the default is.
        val muted = SpUtils.getBoolean("isNoVoice")
        detail.findViewById<View>(R.id.iv_voice).performClick()
        assertEquals(!muted, SpUtils.getBoolean("isNoVoice"))
    }

    @Test
    fun localVideoScreenOpensWithEmptyState() {
        val local = Robolectric.buildActivity(LocalVideoActivity::class.java).setup().get()
        // In a fresh environment the empty view must show as soon as the screen opens.
        assertEquals(View.VISIBLE, local.findViewById<View>(R.id.ll_no_video).visibility)
    }

    @Test
    fun usageAnimationPlays() {
        val anim = Robolectric.buildActivity(UsageAnimActivity::class.java).setup().get()
        val drawable = anim.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable
        assertTrue(drawable.isRunning)
    }
}

/*
 * Exercises the ringtone screens against a local StubServer: the ring home fragment's paging,
 * offline view, entries and search; its preview player and search history; the category grid and
 * its ring list; and the rank screen's four lists. Before each test the server starts on a fresh
 * port, callshow.api.2 points at it, and PicassoProvider is registered so Picasso has a context.
 * Loads that come from the server are awaited with waitFor polls. Effects of taps are checked
 * after idling the main looper. The port is kept so that one test can stop the server and bring it
 * back on the same address.
 */
package com.telderix.ui.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.PicassoProvider
import com.app.ui.activity.MusicClassifyActivity
import com.app.ui.mine.MineActivity
import com.evnelia.app.ui.RankActivity
import com.midetia.ggddfc.uiigsz.RingtoneListActivity
import com.xy.callshow.variety.R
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import testsupport.pull
import android.net.ConnectivityManager
import lib.download.core.CacheManager
import org.robolectric.shadows.ShadowToast
import testsupport.waitFor
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/** Jobs 6, 7, 8: the ring screens load from the stand-in server and their entries open their screens. */
@RunWith(RobolectricTestRunner::class)
class RingScreensTest {

    /**
     * The port is saved so the server can be restarted where the screens still expect it; the base
     * URL is set only once per test.
     */
    private var port = 0

    @Before
    fun startServer() {
        port = StubServer.start(0)
        System.setProperty("callshow.api.2", "http://127.0.0.1:$port/")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stopServer() = StubServer.stop()

    /**
     * Returns zero while no adapter is set, so polls that begin before the first load do not
     * throw.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: 0

    private fun RecyclerView.clickRow(position: Int) {
        // A height of 4000 lays out more rows than a phone screen would, so the tapped position
        // has a view holder. A position outside that height makes the !! throw.
        measure(0, 0); layout(0, 0, 1080, 4000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun ringHomeLoadsSearchesAndOpensEntries() {
        val app = RuntimeEnvironment.getApplication()
        val fragment = hosted(RingFragment())
        val view = fragment.requireView()
        val hot = view.findViewById<RecyclerView>(R.id.rcv_hot_ring)
        waitFor("hot list") { hot.count() > 0 }
        // The first page's size is the unit for the paging checks that follow.
        val first = hot.count()
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.yc1)
        // Each upward pull appends one page of the same size. If the first page had 10 rows, the
        // list would hold 20 and then 30.
        for (pages in 2..3) {
            pull(refresh, up = true)
            waitFor("page $pages") { hot.count() == pages * first }
        }
        // A downward pull refreshes, leaving only the first page.
        pull(refresh, up = false)
        waitFor("first page again") { hot.count() == first }

        // Offline, a pull shows the no-network view; the reload starts again from the first page.
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network info is saved so it can be restored after the offline step.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // A null active network makes the app see no connection.
        cm.setActiveNetworkInfo(null)
        pull(refresh, up = true)
        // This is checked without waiting, so the no-network view is shown on the pull itself
        // rather than after a request.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_no_network).visibility)
        cm.setActiveNetworkInfo(online)
        // The list reference is kept because a reload replaces the list object instead of
        // refilling it, and only the identity check below can tell them apart.
        val shown = fragment.ringList
        view.findViewById<View>(R.id.tv_try_again).performClick()
        waitFor("first page reloaded") { fragment.ringList !== shown }
        // After the retry the list holds exactly one page again.
        assertEquals(first, hot.count())
        waitFor("hot words") { view.findViewById<FlowLayout>(R.id.fl_jishenyiqu).childCount > 0 }
        waitFor("banner") { view.findViewById<ViewPager>(R.id.vp_banner).childCount > 0 }

        // Each entry is tapped in turn. idle runs the work posted by the click, and
        // nextStartedActivity removes the intent it returns, so each pass sees only its own start.
        for ((id, target) in listOf(R.id.tv_mine to MineActivity::class.java, R.id.fl_ring_list to RankActivity::class.java,
                R.id.fl_ring_sheet to MusicClassifyActivity::class.java, R.id.rl_ring_hot to RingtoneListActivity::class.java,
                R.id.rl_ring_wh to RingtoneListActivity::class.java, R.id.rl_ring_dy to RingtoneListActivity::class.java, R.id.tv_hot_song to RingtoneListActivity::class.java)) {
            view.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(app).nextStartedActivity
            // With safe calls, a missing start fails as a mismatch against null instead of
            // throwing.
            assertEquals(target.name, started?.component?.className)
        }

        val box = view.findViewById<EditText>(R.id.ring_r)
        // A touch-down on the search box is what shows the yc3 search panel; the text is typed
        // only after it.
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.yc3).visibility)
        box.setText("晚风")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = view.findViewById<RecyclerView>(R.id.re_ring_sslb)
        waitFor("search results") { results.count() > 0 }
        val history = view.findViewById<RecyclerView>(R.id.re_ring_ssls)
        // One search leaves one history entry.
        assertEquals(1, history.count())
        // ll_no_search_history is the history list's parent (see the next test), so it is visible
        // once an entry exists.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_no_search_history).visibility)

        box.setText("没有这首歌xyz")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val notFound = view.findViewById<TextView>(R.id.wss)
        waitFor("not found") { notFound.visibility == View.VISIBLE }
        // The not-found text embeds the query, and a search with no results is still added to the
        // history, making it 2.
        assertEquals("未搜索到没有这首歌xyz铃声", notFound.text.toString())
        assertEquals(2, history.count())
    }

    @Test
    fun ringPreviewPlaysPausesAndHistoryIsKept() {
        // Every data source reports 60 s, so the shadow player can prepare any ring URL.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60000, 0) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val fragment = hosted(RingFragment())
        val view = fragment.requireView()
        val hot = view.findViewById<RecyclerView>(R.id.rcv_hot_ring)
        waitFor("hot list") { hot.count() > 0 }
        // Tapping a row starts its preview and marks that row playing. Tapping the same row again
        // stops it, and no row stays marked.
        hot.clickRow(1)
        waitFor("playing") { fragment.checkPlaying() }
        assertTrue(fragment.ringList[1].playing)
        hot.clickRow(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!fragment.checkPlaying())
        assertTrue(fragment.ringList.none { it.playing })

        // The set button of row 0 opens SettingsDialog instead of playing.
        hot.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_set).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog() is app.dialog.SettingsDialog)
        // Set as ringtone: the ring is downloaded first, then the call-ring confirm shows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AppOpsManager::class.java)).setMode(
            android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), RuntimeEnvironment.getApplication().packageName, android.app.AppOpsManager.MODE_ALLOWED)
        // The confirm dialog appears only after the ring has been downloaded, so it is polled for.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_set_ring).performClick()
        waitFor("call ring confirm") { ShadowDialog.getLatestDialog() is app.dialog.SettingResultDialog }
        ShadowDialog.getLatestDialog().dismiss()

        val box = view.findViewById<EditText>(R.id.ring_r)
        for (word in listOf("晚风", "远方")) {
            box.setText(word)
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // Both conditions are required so the second search is not satisfied by the first
            // search's results.
            waitFor("search $word") { fragment.searchResultList.isNotEmpty() && fragment.searchText == word }
        }
        val history = view.findViewById<RecyclerView>(R.id.re_ring_ssls)
        assertEquals(2, history.count())
        // Row 0 holds the later search, so the newest entry comes first, and tapping it fills the
        // box.
        history.clickRow(0)
        assertEquals("远方", box.text.toString())
        // The list is laid out again after the click, so position 1 has a current view holder.
        history.measure(0, 0); history.layout(0, 0, 1080, 4000)
        history.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, history.count())
        assertEquals(R.id.ll_no_search_history, (history.parent as View).id)
        // Clear-all empties the history and hides its whole container.
        view.findViewById<View>(R.id.ll_ring_qkls).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_no_search_history).visibility)
    }

    @Test
    fun categoriesOpenTheirRingList() {
        val app = RuntimeEnvironment.getApplication()
        val classify = Robolectric.buildActivity(MusicClassifyActivity::class.java).setup().get()
        val grid = classify.findViewById<RecyclerView>(R.id.rcv_video)
        // The 14 categories are already there right after setup, with no wait for the server.
        assertEquals(14, grid.count())
        grid.clickRow(0)
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(RingtoneListActivity::class.java.name, started?.component?.className)
        // The first category's name reaches the ring list as its name extra.
        assertEquals("近期热门BGM", started.getStringExtra("name"))

        // The server unreachable: the no-network panel; retried once it is back, the rings.
        StubServer.stop()
        // The captured intent is replayed, so the ring list opens on that category while the
        // server is down.
        val screen = Robolectric.buildActivity(RingtoneListActivity::class.java, started).setup()
        val list = screen.get()
        waitFor("no-network panel") { list.findViewById<View>(R.id.ll_no_network).visibility == View.VISIBLE }
        // The server is restarted on the saved port, because the screen still targets the URL from
        // startServer.
        StubServer.start(port)
        list.findViewById<View>(R.id.tv_try_again).performClick()
        val rings = list.findViewById<RecyclerView>(R.id.rcv_video)
        waitFor("category rings") { rings.count() > 0 }
        assertEquals("近期热门BGM", list.findViewById<TextView>(R.id.tv_title).text.toString())

        // Options' download saves the ring and plays nothing; a second time it is already there.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The expected toasts are ordered: the first pass writes the file and the second finds it
        // already there. Each pass lays out again because the dialog ran in between.
        for (said in listOf("下载成功", "已下载")) {
            rings.measure(0, 0); rings.layout(0, 0, 1080, 4000)
            rings.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_set).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_set_download).performClick()
            waitFor(said) { ShadowToast.getTextOfLatestToast() == said }
        }
        // The file sits at the ring path CacheManager derives from the first row's audio URL.
        assertTrue(java.io.File(CacheManager.getRingPath(list.dataList[0].audiourl)).exists())
        assertTrue(!list.isPlaying() && list.dataList.none { it.isPlaying })

        // After the options, a row of the second page plays; a refresh shortens the list, and
        // leaving the screen pauses the row; closed, the screen releases its player.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60000, 0) }
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        pull(refresh, up = true)
        // The poll moves the clock in 16 ms frames. 36 rows after one pull, and 20 after the
        // refresh below, means the second page added 16. RefreshState.None means the load-more has
        // finished.
        waitFor("second page", java.time.Duration.ofMillis(16)) { rings.count() == 36 && refresh.state == RefreshState.None }
        // Scrolling first brings row 30 near the laid-out window, so clickRow can find its holder.
        rings.scrollToPosition(30)
        // Position 30 is the 31st row, which lies on the second page because the first page holds
        // 20.
        rings.clickRow(30)
        waitFor("row 31 plays") { list.isPlaying() }
        pull(refresh, up = false)
        waitFor("first page again") { rings.count() == 20 }
        // Pausing the activity stops the playing row.
        screen.pause()
        assertTrue(!list.isPlaying())
        // The player is captured before destroy, so its shadow state can still be read afterwards.
        val player = list.mediaPlayer!!
        screen.stop().destroy()
        // END is the state a MediaPlayer enters after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun rankScreenShowsFourListsAndTheirPages() {
        val app = RuntimeEnvironment.getApplication()
        val rank = Robolectric.buildActivity(RankActivity::class.java).setup().get()
        // Each list loads independently, so each one is awaited.
        for (id in listOf(R.id.rcv_rank_hot, R.id.rcv_rank_rise, R.id.rcv_rank_new, R.id.rcv_rank_pop)) {
            val list = rank.findViewById<RecyclerView>(id)
            waitFor("rank list") { list.count() > 0 }
        }
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60000, 0) }
        rank.findViewById<RecyclerView>(R.id.rcv_rank_hot).clickRow(0)
        waitFor("hot plays") { rank.isAudioPlaying() }
        assertTrue(rank.hotList[0].playing)
        // Starting a row in another list (dyList backs the rise list) clears the playing flag in
        // hotList.
        rank.findViewById<RecyclerView>(R.id.rcv_rank_rise).clickRow(1)
        waitFor("rise plays") { rank.dyList[1].playing && rank.isAudioPlaying() }
        assertTrue(rank.hotList.none { it.playing })
        // A second tap on the playing row pauses the player.
        rank.findViewById<RecyclerView>(R.id.rcv_rank_rise).clickRow(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!rank.isAudioPlaying())
        // A row played again after another list's row: it plays, and pauses on the next tap.
        for ((id, rows) in listOf(R.id.rcv_rank_new to rank.newList, R.id.rcv_rank_pop to rank.lxList, R.id.rcv_rank_new to rank.newList, R.id.rcv_rank_pop to rank.lxList)) {
            rank.findViewById<RecyclerView>(id).clickRow(0)
            waitFor("row plays") { rows[0].playing && rank.isAudioPlaying() }
        }
        // Pop's row 0 was the last one started in the loop, so tapping it again pauses it.
        rank.findViewById<RecyclerView>(R.id.rcv_rank_pop).clickRow(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!rank.isAudioPlaying())
        rank.findViewById<View>(R.id.tv_rank_rise_more).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(RingtoneListActivity::class.java.name, started?.component?.className)
        // The rise list's more button passes this subid and the name to RingtoneListActivity.
        assertEquals("310301", started.getStringExtra("subid"))
        assertEquals("飙升榜", started.getStringExtra("name"))
        assertTrue(rank.hotList.isNotEmpty())
    }
}

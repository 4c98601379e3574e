/*
 * Runs the ringtone tab: a home view with a looping banner pager and a paged ring list, a search
 * page with hot words and history, a paged search result list, and an offline view, which the
 * update methods switch between by setting visibilities. Data comes from ApiClient calls launched
 * as main-thread coroutines; getData fills the column ids that getDataList needs, and each list
 * loads page by page into a MutableList that its adapter shows. One MediaPlayer plays previews,
 * and playType with the index fields tells onCompletion which row to unmark. Picking a ring stores
 * it in ringData; the options dialog then leads, behind an ad, to a cache download, a saved
 * call-ring path, or the system ringtone after the write-settings permission check.
 */
package com.telderix.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.common.click
import app.ad.util.showBannerAd
import app.ad.util.showInterstitialAd
import app.ad.util.showRewardVideoAd
import lib.download.core.CacheManager
import app.search.history.DebugLog
import app.search.history.NetworkUtils
import app.search.history.SearchHistory
import app.search.history.SpUtils
import com.midetia.ggddfc.uiigsz.OpenDouyinFavoritesAction
import com.midetia.ggddfc.uiigsz.OpenFirstPageAction
import com.midetia.ggddfc.uiigsz.OpenSecondPageAction
import com.midetia.ggddfc.uiigsz.OpenThirdPageAction
import com.midetia.ggddfc.uiigsz.OpenHotBgmAction
import com.midetia.ggddfc.uiigsz.OpenNamedExtraAction
import com.midetia.ggddfc.uiigsz.OpenNamedListAction
import com.midetia.ggddfc.uiigsz.TrackSelectionListener
import app.common.util.TopBarHelper
import app.dialog.SettingsDialog
import app.dialog.SettingResultDialog
import app.ringtone.RingtoneSetter
import app.web.WebLauncher
import app.image.util.RoundTransform
import app.net.api.ApiClient
import com.mellelix.adapter.RingListAdapter
import com.ui.adapter.DeletableItemAdapter
import com.data.bean.ColumnResponse
import com.ringdata.model.RingResponse
import com.app.ui.base.BaseFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.squareup.picasso.Picasso
import com.umeng.analytics.MobclickAgent
import com.xy.callshow.variety.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Implements OnCompletionListener so that playUrl can register the fragment itself as the player's
 * completion callback. initView builds the player and adapters that the later methods reach
 * through nullable fields, and every view lookup goes through requireView, so these methods only
 * work while the view exists.
 */
class RingFragment : BaseFragment(), MediaPlayer.OnCompletionListener {

    /**
     * Set in initView and released and nulled in onDestroyView; every use goes through ?., so a
     * call after release does nothing.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var ringTitle: String? = null
    private var ringName: String? = null
    /**
     * The list id that getDataList sends as "id"; it is read there with !!, so getData must set it
     * before the home list loads.
     */
    private var ringListId: String? = null
    var searchHistory: SearchHistory? = null
    /**
     * True from prepareAsync in playUrl until onPreparedListener runs; pauseAudio does nothing
     * while it is set.
     */
    private var preparing = false

    /**
     * Built in initView; history rows are shown newest first by reversing the stored list before
     * each setNewData.
     */
    var historyAdapter: DeletableItemAdapter? = null
    /**
     * The home list and the search results use the same adapter class, each fed by its own list
     * below.
     */
    var hotAdapter: RingListAdapter? = null
    var searchAdapter: RingListAdapter? = null

    /**
     * Zero-based page of the home list: 0 means replace the list and finish a refresh, anything
     * higher means append and finish a load-more.
     */
    private var ringPage = 0
    private var pendingRunnable: Runnable? = null

    /**
     * Page of the search results with the same 0-replaces rule; reset to 0 on every new search and
     * when the search box is emptied.
     */
    private var searchPage = 0
    /**
     * Banner columns read by Myadapter; null until getData has succeeded.
     */
    private var ringCols: List<ColumnResponse.DataDTO.ColsDTO>? = null

    /**
     * The word sent as "w" by getSearchList, which reads it with !!, so it must be set before
     * updateSearchState runs.
     */
    private var searchKeyword: String? = null
    private var ringCategory: String? = null

    /**
     * Which list the current preview came from, one of the PLAY_TYPE constants; onCompletion and
     * resetView branch on it.
     */
    var playType = 0
    /**
     * When true, onPause leaves a preview playing.
     */
    var keepPlaying = false

    /**
     * Ring picked in showRingOptions. The download, call-ring and ringtone callbacks read it when
     * they run, not when they start, so they use whatever was picked last.
     */
    private var ringData: RingResponse.Data? = null

    /**
     * The home list. Page 0 replaces the object and later pages append to it; row positions from
     * the adapter index into whichever list is current at click time.
     */
    var ringList: MutableList<RingResponse.Data> = mutableListOf()
    /**
     * Filled by the small three-item request in getDataList; onCompletion unmarks rows here for
     * PLAY_TYPE_SUGGEST.
     */
    var recommendList: MutableList<RingResponse.Data> = mutableListOf()
    /**
     * Search results, replaced on page 0 and appended on later pages, like ringList.
     */
    var searchResultList: MutableList<RingResponse.Data> = mutableListOf()

    /**
     * One of "ring", "search", "flow", "history" or "editText"; the retry button reloads the home
     * view for "ring" and the search for the others.
     */
    var mode = "ring"
    /**
     * Matched in onActivityResult to recognise the return from the write-settings screen.
     */
    private val writeSettingsRequestCode = 10000
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment.
     */
    private var handler: Handler = Handler()
    /**
     * playUrl installs this on every play. It clears preparing before starting, so pauseAudio can
     * act on the started preview.
     */
    private val onPreparedListener = MediaPlayer.OnPreparedListener {
        preparing = false
        mediaPlayer?.start()
    }

    /**
     * Row of the current preview in each list; -1 until a row is played.
     */
    private var searchIndex = -1
    var recommendIndex = -1
    var ringIndex = -1

    override fun getLayoutId(): Int = R.layout.xmdh_ring_shows


    /**
     * Banner pager: getCount reports Int.MAX_VALUE and instantiateItem maps each position onto
     * ringCols with a modulo, e.g. with 3 banners position 7 shows index 7 % 3 = 1, so swiping
     * seems endless.
     */
    inner class Myadapter : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The view is returned as the page key even when it was not added to the container (no
            // columns or an empty image url).
            val imageView = ImageView(requireActivity())
            if (ringCols != null) {
                // The modulo wraps the very large pager position onto the banner list.
                val index =  position % ringCols!!.size
                val col = ringCols!![index]
                val url = col.simg
                if (!TextUtils.isEmpty(url)) {
                    val request = Picasso.get().load(url)
                    request.transform(RoundTransform(12))
                    request.into(imageView)
                    // 设置填充模式
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    // Added only when there is an image url, after Picasso has been told to load
                    // into it.
                    container.addView(imageView)
                }
            }
            return imageView

        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The page key is the ImageView itself, so a view matches only the object
            // instantiateItem returned for it.
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The object is the ImageView made in instantiateItem, so casting back to View and
            // removing it undoes that page.
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return Int.MAX_VALUE
        }
    }

    /**
     * Also called by hand from onHiddenChanged and onPause after pausing, since a pause does not
     * fire the player's completion callback. It clears the playing flag on the row that playType
     * and the matching index point at; the suggest branch refreshes no adapter.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        // 播放完毕
        DebugLog.log("MediaPlayer onCompletion")
        when (playType) {
            PLAY_TYPE_RING -> {
                ringList[ringIndex].playing = false
                hotAdapter?.notifyDataSetChanged()
            }
            PLAY_TYPE_SEARCH -> {
                searchResultList[searchIndex].playing = false
                searchAdapter?.notifyDataSetChanged()
            }
            PLAY_TYPE_SUGGEST -> {
                recommendList[recommendIndex].playing = false
            }
        }
    }

    override fun onDestroyView() {
        // A playing preview is paused, and the player is released; initView makes a new one.
        if (isPlayingAudio) {
            pauseAudio()
        }
        mediaPlayer?.release()
        mediaPlayer = null
        // removeCallbacksAndMessages(null) then drops every other post still queued on handler, so
        // nothing runs against the destroyed view.
        pendingRunnable?.let { handler.removeCallbacks(it) }
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /**
     * When the fragment is hidden, a playing preview is stopped and its row unmarked, and
     * resetView returns to the home or offline view with an empty search box.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        DebugLog.log("ringFragment onHiddenChanged $hidden")
        if (hidden) {
            // 停止播放
            if (isPlayingAudio) {
                pauseAudio()
                onCompletion(mediaPlayer)
            }
            resetView()
        }
    }

    override fun onPause() {
        super.onPause()
        DebugLog.log("ringFragment onPause")

        // Unless keepPlaying is set, leaving the screen stops the preview and unmarks its row, the
        // same way hiding does.
        if (isPlayingAudio && !keepPlaying) {
            pauseAudio()
            onCompletion(mediaPlayer)
        }
    }

    override fun onResume() {
        super.onResume()
        // initView sets this flag to true, so the banner ad is shown on the first resume after
        // each initView and not on later ones.
        if (SpUtils.getBoolean("isFirst1")) {
            SpUtils.put("isFirst1", false)
            showBannerAd(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_a_container))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the write-settings screen the permission is checked again: granted applies the
        // ringtone, still denied shows the variant-1 result dialog.
        if (requestCode == writeSettingsRequestCode) {
            if (Settings.System.canWrite(requireActivity())) {
                applyRingtone()
            } else {
                showSettingDialog()
            }
        }
    }

    /**
     * A full home load: columns, ring list and hot words, or the offline view when disconnected.
     */
    override fun loadData() {
        updateHomeState()
    }

    /**
     * Shows the home list, or the no-network view with a toast when showToast is true. When connected,
     * a missing ringTitle means getData has not filled the ids yet, so the whole home is loaded
     * again instead of only the list.
     */
    private fun updateRingState(showToast: Boolean? = false) {
        if (NetworkUtils.isConnected()) {
            // 恢复界面显示
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            // Here ringTitle serves as the marker that getData has run and set the column ids.
            if(ringTitle.isNullOrEmpty()) {
                updateHomeState()
            }else{
                getDataList()
            }

        } else {
            // 显示网络断开界面
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            // The spinner that started the call is stopped. On a load-more the page is lowered
            // again: page 2 raised to 3 by onLoadMore goes back to 2, so the next try asks for
            // page 3 again.
            if (ringPage == 0) {
                requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.finishRefresh()
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.finishLoadMore()
                ringPage--
            }
            // showToast is never null from the callers shown; a null would throw here.
            if (showToast!!) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun getHotWordList() {
        // The views are touched on the main thread, and the scope is not tied to the fragment, so
        // it can still run after the view is gone, where requireView throws and the catch
        // swallows it.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Every request carries the stored key as "a" and a fresh "tc" token: a random
                // UUID with its dashes removed, 32 hex characters.
                val params = HashMap<String, Any>()
                params["a"] = SpUtils.getString("callshow_key")
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val hotWords = ApiClient(2).getService().getHotWords(params)
                // The flow layout is cleared first so that a reload does not add the words a
                // second time.
                requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu).removeAllViews()
                val words = hotWords.data!!
                for (i in 0 until words.size) {
                    val wordView =
                        LayoutInflater.from(requireActivity()).inflate(R.layout.item_hot_word, null, false)
                    val textView = wordView.findViewById<TextView>(R.id.label_tv)
                    textView.text = hotWords.data!![i]
                    requireView().findViewById<FlowLayout>(R.id.fl_jishenyiqu)
                        .addView(wordView)
                    // A tapped hot word starts a "flow" search from page 0 for that word and puts
                    // the word into the search box.
                    textView.click {
                        mode = "flow"
                        searchPage = 0
                        searchKeyword = hotWords.data!![i]
                        requireView().findViewById<EditText>(R.id.ring_r).setText(searchKeyword)
                        updateSearchState()
                    }
                }
            } catch (e: Exception) {
                showNetworkError(e)
            }
        }
    }

    /**
     * Downloads the selected ring through the cache; when setAsCallRing is true the confirm dialog that
     * saves it as the call ring opens after the download.
     */
    fun loadRingAudio(setAsCallRing: Boolean) {
        // Read once here; the callback opens the dialog, whose confirm reads ringData again when
        // pressed.
        val url = ringData?.audiourl
        CacheManager.download(url) {
            if (setAsCallRing) {
                showCallRingDialog()
            }
        }
    }

    /**
     * Does nothing while preparing or when not playing, so a tap during preparation does not stop
     * the prepared listener from starting playback.
     */
    fun pauseAudio() {
        if (isPreparing) {
            return
        }
        if (!isPlayingAudio) return
        mediaPlayer?.pause()
    }

    /**
     * On confirm, the cache path of the ring in ringData is saved under "CallShowRing"; cancelling
     * saves nothing.
     */
    private fun showCallRingDialog() {
        val dialog = SettingResultDialog(requireActivity())
        dialog.setConfirmListener(object : SettingResultDialog.ConfirmListener {
            override fun onConfirm() {
                SpUtils.put("CallShowRing", CacheManager.toPath(ringData?.audiourl))
            }
        })
        dialog.show()
    }

    /**
     * Timeouts, SSL handshake and other I/O failures switch to the no-network view; other errors
     * are silently dropped.
     */
    private fun showNetworkError(e: Exception) {
        // Only these exception types switch to the offline view; anything else leaves the views as
        // they are.
        if (e is TimeoutException || e is SSLHandshakeException || e is IOException) {
            // 显示网络断开界面
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
    }

    /**
     * MediaPlayer.isPlaying stays false while preparing, so a preview still being prepared does
     * not count as playing here.
     */
    private val isPlayingAudio: Boolean
        get() = mediaPlayer?.isPlaying == true

    fun checkPlaying() = isPlayingAudio

    /**
     * Public entry to playUrl for other classes, turning a null url into an empty one.
     */
    fun playAudio(url: String?) = playUrl(url ?: "")

    // The search box's word, as the search-history handlers name it.
    var searchText: String?
        get() = searchKeyword
        set(value) { searchKeyword = value }

    /**
     * Starts two independent coroutines for the same list id and page: one asks for 3 items and
     * only stores them in recommendList, the other asks for 10 and drives the home list, the
     * spinner and load-more. They run side by side and may finish in either order.
     */
    private fun getDataList() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>()
                params["a"] = SpUtils.getString("callshow_key")
                params["id"] = ringListId!!
                params["px"] = ringPage
                params["ps"] = 3
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiClient(2).getService().getRingList(params)
                if (response.data == null) {
                    return@launch
                }
                // The reference is replaced with the response list, cast to MutableList; no
                // adapter is refreshed here.
                recommendList = response.data as MutableList<RingResponse.Data>
            } catch (e: Exception) {
                showNetworkError(e)
            }
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>()
                params["a"] = SpUtils.getString("callshow_key")
                params["id"] = ringListId!!
                params["px"] = ringPage
                params["ps"] = 10
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiClient(2).getService().getRingList(params)
                // The spinner is stopped before the null check, so it also stops when the response
                // carries no data.
                if (ringPage == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.finishLoadMore()
                }
                if (response.data == null) {
                    return@launch
                }
                // A short page is taken as the last one: 7 items on page 2 turns load-more off,
                // and a full page of 10 after a later refresh turns it on again.
                if (response.data!!.size < 10) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.setEnableLoadMore(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.setEnableLoadMore(true)
                }
                if (ringPage == 0) {
                    // Page 0 swaps in a new list object, so ringList and the adapter refer to the
                    // response list from then on.
                    ringList = response.data as MutableList<RingResponse.Data>
                    hotAdapter?.setNewData(ringList)
                } else {
                    ringList.addAll(response.data as MutableList<RingResponse.Data>)
                    // The adapter already holds ringList itself, so setList adds nothing twice.
                    hotAdapter?.setList(ringList)
                }
                // The listener is set again after every page; its handlers read ringList at click
                // time, so a position always indexes the current list.
                hotAdapter?.setOnItemListener(object : RingListAdapter.OnItemListener {
                    override fun onPlayClick(position: Int) {
                        // Plays the row, or pauses it when it is the one playing, and marks the rows.
                        TrackSelectionListener(this@RingFragment).onPlayClick(position, ringList[position])
                    }

                    override fun onSetClick(position: Int) {
                        showRingOptions(ringList[position])
                    }
                })
            } catch (e: Exception) {
                // A failed load stops the spinner and, on a load-more, lowers the page so the same
                // page is asked for on the next try.
                if (ringPage == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.finishLoadMore()
                    ringPage--
                }
                showNetworkError(e)
            }
        }
    }

    /**
     * Called with the view present: it creates the player and adapters, binds every click, refresh
     * and search-box listener, and loads the stored search history.
     */
    override fun initView() {
        // Arms the one-time banner ad shown by the next onResume.
        SpUtils.put("isFirst1", true)

        // This fully qualified TopBarHelper is a different class from the imported TopBarHelper
        // bound to views below.
        app.search.history.TopBarHelper.bind(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_new_ring_top))
        // A new player per view; onDestroyView releases it.
        mediaPlayer = MediaPlayer()

        requireView().findViewById<RecyclerView>(R.id.rcv_hot_ring).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        hotAdapter = RingListAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rcv_hot_ring).adapter = hotAdapter


        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        searchAdapter = RingListAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).adapter = searchAdapter

        // Each bound view hands showInterstitialAd an action built with this fragment, so the page
        // it opens is passed through the ad call.
        TopBarHelper.bind(requireView().findViewById<ImageView>(R.id.tv_mine), object : TopBarHelper.Listener {
            override fun onItemSelect() {
                showInterstitialAd(requireActivity(), OpenThirdPageAction(this@RingFragment))
            }
        })

        TopBarHelper.bind(requireView().findViewById<FrameLayout>(R.id.fl_ring_list), object : TopBarHelper.Listener {
            override fun onItemSelect() {
                showInterstitialAd(requireActivity(), OpenFirstPageAction(this@RingFragment))
            }
        })

        TopBarHelper.bind(requireView().findViewById<FrameLayout>(R.id.fl_ring_sheet), object : TopBarHelper.Listener {
            override fun onItemSelect() {
                showInterstitialAd(requireActivity(), OpenSecondPageAction(this@RingFragment))
            }
        })


        TopBarHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_ring_hot), object : TopBarHelper.Listener {
            override fun onItemSelect() {
                showInterstitialAd(requireActivity(), OpenHotBgmAction(this@RingFragment))
            }
        })

        TopBarHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_ring_wh), object : TopBarHelper.Listener {
            override fun onItemSelect() {
                showInterstitialAd(requireActivity(), OpenNamedListAction(this@RingFragment))
            }
        })

        TopBarHelper.bind(requireView().findViewById<RelativeLayout>(R.id.rl_ring_dy), object : TopBarHelper.Listener {
            override fun onItemSelect() {
                showInterstitialAd(requireActivity(), OpenDouyinFavoritesAction(this@RingFragment))
            }
        })

        TopBarHelper.bind(requireView().findViewById<TextView>(R.id.tv_hot_song), object : TopBarHelper.Listener {
            override fun onItemSelect() {
                showInterstitialAd(requireActivity(), OpenNamedExtraAction(this@RingFragment))
            }
        })



        // Retry on the offline view reloads whichever view mode names and, because showToast is
        // true, shows a toast when still offline.
        TopBarHelper.bind(requireView().findViewById<TextView>(R.id.tv_try_again), object : TopBarHelper.Listener {
            override fun onItemSelect() {
                when (mode) {
                    "ring" -> updateHomeState(true)
                    "search", "flow", "history", "editText" -> updateSearchState(true)
                }
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.yc1)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Pull-to-refresh on the home list: page 0, back to "ring" mode, a playing preview
            // paused, then the list or the whole home reloaded.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                showInterstitialAd(requireActivity()) {}
                ringPage = 0
                mode = "ring"
                // 要播放的时候点击刷新让其暂停
                if (isPlayingAudio) {
                    pauseAudio()
                }
               updateRingState()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                showInterstitialAd(requireActivity()) {}
                // The page is raised before the request; a failed or offline load lowers it again,
                // so the next try asks for the same page.
                ringPage++
                mode = "ring"
               updateRingState()

            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Pull-to-refresh on the search results starts again at page 0 with the current
            // keyword.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                showInterstitialAd(requireActivity()) {}
                searchPage = 0
                mode = "search"
                // 要播放的时候点击刷新让其暂停
                if (isPlayingAudio) {
                    pauseAudio()
                }

                updateSearchState()

            }

            // Load-more on the search results asks for the next page of the same keyword.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                showInterstitialAd(requireActivity()) {}
                searchPage++
                mode = "search"
                updateSearchState()

            }

        })

        // Cancel leaves the search page: mode goes back to "ring" and resetView shows the home
        // view and empties the box.
        TopBarHelper.bind(requireView().findViewById<TextView>(R.id.tv_cancel), object : TopBarHelper.Listener {
            override fun onItemSelect() {
                MobclickAgent.onEvent(requireActivity(), "qx")
                mode = "ring"
                resetView()
            }
        }) // Initialize search history and adapters
        // New history store and adapter for each initView; the handlers below all reach them
        // through these fields.
        searchHistory = SearchHistory()
        historyAdapter = DeletableItemAdapter()
        historyAdapter?.setListener(object : DeletableItemAdapter.Listener {
            // The history without the deleted name is shown newest first; when nothing is left,
            // the history block is hidden.
            override fun onDelete(name: String) {
                DebugLog.log("delete name $name")
                val history = searchHistory!!.getHistoryExcluding(name)
                if (history.size <= 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                    Collections.reverse(history)
                    historyAdapter?.setNewData(history)
                    historyAdapter?.notifyDataSetChanged()
                }
            }
        })

        // Any failure while setting up the history list is swallowed, leaving the list as far as
        // it got.
        try{
            requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            val history = searchHistory!!.loadHistory()
            if (history.size <= 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            }
            requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = historyAdapter
            // Newest first, as every later refresh and the tap handler below read it.
            Collections.reverse(history)
            historyAdapter?.setNewData(history)
            // The tap reloads and reverses the stored history, so position counts in the same
            // newest-first order as the rows on screen.
            historyAdapter?.setOnItemClickListener { _, _, position ->
                val clicked = searchHistory!!.loadHistory()
                Collections.reverse(clicked)
                searchHistoryWord(clicked[position].toString())
            }
        }catch (_: Exception){}


        // Attach clear button
        requireView().findViewById<LinearLayout>(R.id.ll_ring_qkls).click {
            // Clears the store, then reloads it to decide whether the history block stays visible.
            searchHistory!!.clearHistory()
            val history = searchHistory!!.loadHistory()
            if (history.size <= 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                historyAdapter?.setNewData(history)
                historyAdapter?.notifyDataSetChanged()
            }
        }

        // Setup TextWatcher
        requireView().findViewById<EditText>(R.id.ring_r).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Only an empty box acts: keyword and search page are reset, and typing alone never
            // starts a search.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (requireView().findViewById<EditText>(R.id.ring_r).text.isEmpty()) {
                    searchPage = 0
                    searchKeyword = ""

                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // A touch on the search box opens the search page (hot words and history).
        requireView().findViewById<EditText>(R.id.ring_r).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.VISIBLE
            }
            // Returning false lets the EditText still handle the touch, so it gains focus and
            // places the cursor.
            false
        }

        // Setup OnEditorActionListener
        requireView().findViewById<EditText>(R.id.ring_r).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (requireView().findViewById<EditText>(R.id.ring_r).text.length > 0) {
                    hideKeyboard()
                    searchKeyword = requireView().findViewById<EditText>(R.id.ring_r).text.toString().trim()
                    requireView().findViewById<EditText>(R.id.ring_r).setSelection(requireView().findViewById<EditText>(R.id.ring_r).text.length)
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        // Mode, page, history and the search itself only happen in the ad
                        // callback, after the interstitial call.
                        showInterstitialAd(requireActivity()) {
                            mode = "editText"
                            searchPage = 0
                            // The keyword is stored before the history is reloaded, so the new
                            // word appears first once the list is reversed.
                            searchHistory!!.addHistory(searchKeyword!!)
                            requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
                            val history = searchHistory!!.loadHistory()
                            Collections.reverse(history)
                            historyAdapter?.setNewData(history)
                            historyAdapter?.notifyDataSetChanged()
                            updateSearchState()
                        }
                    }
                    return@setOnEditorActionListener true
                }
                // Reached only with an empty box; false hands the action back to the default
                // handling.
                Toast.makeText(requireContext(), "搜索内容不能为空！", Toast.LENGTH_SHORT).show()
            }
            false
        }

        requireView().findViewById<TextView>(R.id.tv_home_bah).paint.flags = Paint.UNDERLINE_TEXT_FLAG


        // Opens an in-app web page with a fixed address and title.
        TopBarHelper.bind(requireView().findViewById<TextView>(R.id.tv_home_bah), object : TopBarHelper.Listener {
            override fun onItemSelect() {
                WebLauncher.openWebPage(requireActivity(),"https://beian.miit.gov.cn/#/Integrated/recordQuery","ICP/IP地址/域名信息备案管理系统")
            }
        })

    }

    /**
     * Shows the home or the offline view, empties the search box and hides the keyboard. Emptying
     * the box fires onTextChanged, which resets searchKeyword and searchPage.
     */
    private fun resetView() {
        if (NetworkUtils.isConnected()) {
            // 恢复界面显示
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
        } else {
            // 显示网络断开界面
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
        requireView().findViewById<EditText>(R.id.ring_r).setText("")
        hideKeyboard()
        // Only a preview started from the search results is stopped and its rows unmarked; a
        // home-list preview keeps playing.
        if (playType == PLAY_TYPE_SEARCH && isPlayingAudio) {
            pauseAudio()
            for (data in searchResultList) data.playing = false
            searchAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the search result area and loads the current keyword and page; offline it shows the
     * no-network view and, when showToast is true, a toast.
     */
    fun updateSearchState(showToast: Boolean? = false) {

        // Connected: the result area is shown, and the list replaces any earlier "no results"
        // label before the load starts.
        if (NetworkUtils.isConnected()) {

            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.refreshLayout2)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.wss).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            getSearchList()
        } else {

            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (showToast!!) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Connected, it resets the home list to page 0 and starts the column load, which goes on to
     * the list, plus the hot-word load; offline, it shows the offline view and, when showToast is
     * true, a toast.
     */
    private fun updateHomeState(showToast: Boolean? = false) {

        if (NetworkUtils.isConnected()) {
            // 恢复界面显示
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            // The page is reset before getData so the list loaded after the columns is the first
            // page.
            ringPage = 0
            getData()
            getHotWordList()
        } else {
            // 显示网络断开界面
            requireView().findViewById<SmartRefreshLayout>(R.id.yc1).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.yc2).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.yc3).visibility = View.GONE
            requireView().findViewById<ViewGroup>(R.id.refreshLayout2)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (showToast!!) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Loads one page of 20 results for searchKeyword and searchPage, replacing the list on page 0
     * and appending otherwise.
     */
    private fun getSearchList() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                val params = HashMap<String, Any>()
                params["a"] = SpUtils.getString("callshow_key")
                // Read with !!, so every caller sets the keyword before the search starts.
                params["w"] = searchKeyword!!
                params["px"] = searchPage
                params["ps"] = 20
                params["tc"] = UUID.randomUUID().toString().replace("-", "")

                val response = ApiClient(2).getService().searchRing(params)
                // The search spinner that started this call is stopped before the data is checked.
                if (searchPage == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
                }
                // Only an empty first page shows the not-found label with the keyword and hides
                // the list.
                if (searchPage == 0 && response.data == null) {
                    requireView().findViewById<ViewGroup>(R.id.refreshLayout2)?.visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.re_ring_sslb).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.wss).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.wss).text = "未搜索到${searchKeyword}铃声"
                    return@launch
                }
                DebugLog.log("get search list ${response.data?.size}")
                // Fewer than 20 results marks the last page and turns load-more off; a full page
                // turns it back on.
                if (response.data!!.size < 20) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setEnableLoadMore(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.setEnableLoadMore(true)
                }
                if (searchPage == 0) {
                    searchResultList = response.data as MutableList<RingResponse.Data>
                    searchAdapter?.setNewData(searchResultList)
                } else {
                    searchResultList.addAll(response.data as MutableList<RingResponse.Data>)
                    // The adapter already holds searchResultList itself, so setList adds nothing twice.
                    searchAdapter?.setList(searchResultList)
                }
                // Play stores playType and searchIndex before playUrl, so onCompletion and
                // resetView later unmark the right row of searchResultList.
                searchAdapter?.setOnItemListener(object : RingListAdapter.OnItemListener {
                    override fun onPlayClick(position: Int) {
                        playType = PLAY_TYPE_SEARCH
                        searchIndex = position
                        playUrl(searchResultList[position].audiourl ?: "")
                    }

                    override fun onSetClick(position: Int) {
                        showRingOptions(searchResultList[position])
                    }
                })

            } catch (e: Exception) {
                if (searchPage == 0) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishRefresh()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout2)?.finishLoadMore()
                }
                showNetworkError(e)
            }
        }
    }

    /**
     * Variant 1 of the result dialog, shown when write-settings is still denied; its confirm does
     * nothing.
     */
    private fun showSettingDialog() {
        val dialog = SettingResultDialog(requireActivity(), 1)
        dialog.setConfirmListener(object : SettingResultDialog.ConfirmListener {
            override fun onConfirm() {
            }
        })
        dialog.show()
    }

    /**
     * reset puts the player back to idle, so a new source can be set whatever it was doing.
     * prepareAsync returns at once and onPreparedListener starts playback later; its callbacks
     * arrive through the looper, so listeners set right after it on the main thread are in place
     * when they fire.
     */
    private fun playUrl(url: String) {
        try {
            mediaPlayer?.reset()
            mediaPlayer?.setDataSource(url)
            // 异步准备
            mediaPlayer?.prepareAsync()
            preparing = true
            mediaPlayer?.setOnPreparedListener(onPreparedListener)
            mediaPlayer?.setOnCompletionListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun setAsRingtone() {
        // The ring file must be there before it can become the ringtone.
        CacheManager.download(ringData?.audiourl) { requestWriteSettings() }
    }

    /**
     * Runs a search for a history word: fills the box, moves the word to the newest entry,
     * refreshes the history list, pauses a preview and shows the results in "history" mode.
     */
    private fun searchHistoryWord(word: String) {
        requireView().findViewById<EditText>(R.id.ring_r).text = Editable.Factory.getInstance().newEditable(word)
        searchKeyword = word
        searchHistory!!.addHistory(word)
        val history = searchHistory!!.loadHistory()
        Collections.reverse(history)
        historyAdapter?.setNewData(history)
        historyAdapter?.notifyDataSetChanged()
        mode = "history"
        if (isPlayingAudio) pauseAudio()
        updateSearchState()
    }

    /**
     * Loads the column tree for a fixed id. The banner column is picked by its name and fed to the
     * pager; the other columns are matched against fixed ids to fill the fields the home list
     * needs, and then the list is loaded.
     */
    private fun getData() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>()
                params["a"] = SpUtils.getString("callshow_key")
                params["id"] = "324821"
                params["px"] = 0
                params["ps"] = 20
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiClient(2).getService().getColumns(params)
                if (response.data?.cols != null) {
                    // The first column whose name equals this literal becomes the banner source.
                    val banners = response.data?.cols!!.filter { it.name == "轮播图" }
                    ringCols = banners[0].cols as List<ColumnResponse.DataDTO.ColsDTO>
                    // A new adapter on each load rebuilds the pager from the current ringCols.
                    requireView().findViewById<ViewPager>(R.id.vp_banner).adapter = Myadapter()
                    val datas = response.data?.cols!!.filter { it.name != "轮播图" }
                    // Each remaining column's id is compared with four literal ids; a match is
                    // stored in its field and any other column is ignored.
                    for (data in datas) {
                        when (data.id) {
                            "310301" -> {
                                ringCategory = data.id
                            }
                            "315497" -> {
                                ringTitle = data.id
                            }

                            "317133" -> {
                                ringName = data.id
                            }

                            "317137" -> {
                                ringListId = data.id
                            }
                        }
                    }
                    // Started only after the loop, so ringListId has been set by then if that
                    // column came back.
                    getDataList()
                }
            } catch (e: Exception) {
                showNetworkError(e)
            }
        }
    }

    /**
     * Takes the window token from the decor view, so the keyboard is hidden whichever view holds
     * focus.
     */
    fun hideKeyboard() {
        val view = requireActivity().window.peekDecorView()
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * On M and later, an existing write-settings grant applies the ringtone at once; otherwise the
     * system screen opens and onActivityResult carries on. Below M the method does nothing.
     */
    private fun requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(requireActivity())) {
                applyRingtone()
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                // The package: uri opens the system screen for this app's own write-settings
                // switch.
                intent.setData(Uri.parse("package:" + requireActivity().packageName))
                startActivityForResult(intent, writeSettingsRequestCode)
            }
        }
    }

    /**
     * Hands the url, title and singer of ringData to RingtoneSetter; once it reports success, the
     * call-ring confirm dialog opens for the same ring.
     */
    private fun applyRingtone() {
        RingtoneSetter.setRingtone(requireActivity(), ringData?.audiourl, ringData?.title, ringData?.singer, object :
            RingtoneSetter.OnRingtoneSetListener {
            override fun onRingtoneSet() {
                showCallRingDialog()
            }
        })
    }

    /**
     * Stores the ring first, so each action chosen in the dialog and the callbacks after it work
     * on this ring. Call ring and download each go behind a reward video; ringtone goes behind an
     * interstitial.
     */
    fun showRingOptions(data: RingResponse.Data?) {
        ringData = data

        val dialog = SettingsDialog(requireActivity(), data)
        dialog.setListener(object : SettingsDialog.SettingsListener {
            override fun onCallSettingClick() {
                showRewardVideoAd(requireActivity()) {
                    loadRingAudio(true)
                }
            }

            override fun onDownloadClick() {
                showRewardVideoAd(requireActivity()) {
                    loadRingAudio(false)
                }
            }

            override fun onRingtoneClick() {
                showInterstitialAd(requireActivity()) {
                    setAsRingtone()
                }
            }
        })
        dialog.show()
    }

    /**
     * False when there is no player, otherwise the preparing flag set by playUrl and cleared by
     * the prepared listener.
     */
    private val isPreparing: Boolean
        get() = if (mediaPlayer == null) false else preparing

    companion object {
        // Reads and steps that the fragment's helper classes call with the fragment.
        fun getSearchHistory(f: RingFragment) = f.searchHistory
        fun getSearchKeyword(f: RingFragment) = f.searchKeyword
        fun getHistoryAdapter(f: RingFragment) = f.historyAdapter
        fun setMode(f: RingFragment, mode: String) { f.mode = mode }
        fun checkPlaying(f: RingFragment) = f.isPlayingAudio
        fun pauseAudio(f: RingFragment) = f.pauseAudio()
        fun refreshList(f: RingFragment) = f.updateSearchState()
        fun applyRingtone(f: RingFragment) = f.applyRingtone()

        /**
         * Values compared against the public playType in onCompletion and resetView.
         */
        private const val PLAY_TYPE_RING = 0
        private const val PLAY_TYPE_SEARCH = 1
        private const val PLAY_TYPE_SUGGEST = 2
    }
}

/*
 * Shows a vertically paged list of videos, one full-height row per page, and plays whichever row
 * the list settles on. The list, start position, list id and page number are handed over through
 * static companion fields that start() fills before launching. The scroll listener moves playback
 * and the shared currentPosition, currentHolder and currentItem, and asks for the next page near
 * the end. Row buttons set actionType and enter startSelectedAction, which leads through storage
 * permission and setupDownload (download, then audio extraction) into handleAction. That step
 * either sets the item as the call video, sets a ringtone or reports a download. While a download
 * is waiting or in progress, ll_back is disabled, which blocks both the back key and vertical
 * scrolling.
 */
package com.telderix.video.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.common.requestStoragePermission
import app.common.hasStorageAccess
import app.common.checkPermisssion
import app.dialog.SettingResultDialog
import app.download.DownloadListener
import lib.download.core.DownloadTask
import lib.download.core.CacheManager.Companion.download
import lib.download.core.CacheManager.Companion.getRingPath
import lib.download.core.CacheManager.Companion.toPath
import lib.download.core.CacheManager
import app.ringtone.RingtoneSetter
import app.callshow.phone.AudioSeparator
import app.common.click
import app.search.history.NetworkUtils
import app.search.history.PermissionChecks
import app.search.history.VideoHistoryStore
import app.search.history.SpUtils
import app.search.history.ToastUtils
import app.search.history.TopBarHelper
import cn.jzvd.Jzvd
import com.base.adapter.BaseVideoAdapter
import com.base.adapter.BaseVideoViewHolder
import com.bumptech.glide.Glide
import com.app.ui.base.BaseActivity
import com.data.bean.MessageEvent
import com.data.bean.VideoListResponse
import com.player.widget.VideoPlayer
import com.xy.callshow.variety.R
import com.teltetec.ui.video.LocalVideoActivity
import com.torteren.show.call.PermissionGuideActivity
import com.telderix.ui.video.EmptyConfirmListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.HashMap
import java.util.UUID

class VideoDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_call_show_local1
    }

    /**
     * Both are created in initView. The scroll listener dereferences them with !!, so they must
     * exist before the first scroll settles.
     */
    private var snapHelper: PagerSnapHelper? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Starts at the companion's initialPosition, so settling on the starting page does not restart
     * its video.
     */
    private var currentPosition = initialPosition
    /**
     * Written both by convert for each row it binds and by the scroll listener on settle.
     * Download, ringtone and dialog actions all read the pair.
     */
    private var currentHolder: VideoViewHolderMP? = null
    private var currentItem: VideoListResponse.DataDTO? = null

    private var adapter: ListVideoAdapterMP? = null
    /**
     * Holds only the latest page-load job, because each getDataList call overwrites it. onDestroy
     * cancels it so a late response cannot touch the adapter.
     */
    var pendingTask: Job? = null
    /**
     * Makes onResume resume playback only after a matching onPause.
     */
    private var paused = false
    /**
     * Cleared once a page returns fewer than 10 items, which stops further page loads for this
     * screen.
     */
    private var hasMore = true

    private val REQ_STORAGE = 100
    private val REQ_WRITE_SETTINGS = 101
    private val REQ_CALL_PHONE = 102

    /**
     * One of "call", "ring", "download" or "video", set by the row buttons. Dialog confirmation,
     * download completion and activity results read it later, so a newer tap changes what a flow
     * still in progress does.
     */
    private var actionType: String? = null

    /**
     * Back is swallowed while ll_back is disabled, which the download listener does during waiting
     * and progress, so the user cannot leave mid-download.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val llBack: LinearLayout = findViewById(R.id.ll_back)
            return if (!llBack.isEnabled) {
                true
            } else {
                super.dispatchKeyEvent(event)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Data travels through static fields rather than intent extras. They are shared by all
     * instances, and each start() overwrites them. dataList keeps the caller's list object, so
     * pages loaded here are appended to that same list.
     */
    companion object Launcher {
    /**
     * 启动 VideoDetailActivity
     * @param context Context
     * @param dataList 视频列表数据
     * @param pos 初始显示的位置
     * @param listId 队列id
     * @param page 当前页号
     */
    fun start(
        context: Context,
        dataList: MutableList<VideoListResponse.DataDTO>?,
        pos: Int = 0,
        listId: String? = "",
        page: Int = 0
    ) {
        val intent = Intent(context, VideoDetailActivity::class.java)
        initialPosition = pos
        Launcher.dataList = dataList
        Launcher.listId = listId
        Launcher.page = page
        context.startActivity(intent)
    }
        private var initialPosition = 0
        private var dataList: MutableList<VideoListResponse.DataDTO>? = null
        private var listId: String? = ""
        private var page = 0

}

    /**
     * REQ_WRITE_SETTINGS returns from the system write-settings screen, and canWrite is checked
     * again because the user may have declined. REQ_CALL_PHONE returns from LocalVideoActivity,
     * where the stored call video may have changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_STORAGE) {
            if (resultCode == RESULT_OK) {
                showCallShowDialog()
            } else {
                showSettingDialog()
            }
        } else if (requestCode == REQ_WRITE_SETTINGS) {
            if (Settings.System.canWrite(this)) {
                applyRingtone()
            } else {
                showSettingDialog()
            }
        } else if (requestCode == REQ_CALL_PHONE) {
            // Redraws the current row against the possibly new "CallPhoneVideo" path and tells
            // other screens through EventBus.
            refreshButtons()
            EventBus.getDefault().post(MessageEvent.getInstance("setCallPhone"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingTask?.cancel()
        pendingTask = null
        // Stops every player so none keeps playing after the screen is gone.
        Jzvd.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        // Paired with goOnPlayOnResume in onResume through the paused flag.
        Jzvd.goOnPlayOnPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            Jzvd.goOnPlayOnResume()
            paused = false
        }
    }

    /**
     * Registers the scroll listener that drives playback and paging.
     */
    override fun loadData() {
        findViewById<RecyclerView>(R.id.rcv_video_list)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // no-op
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Acts only once scrolling stops, when the snap helper has settled on one
                    // full-height row.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val view = snapHelper!!.findSnapView(layoutManager)
                        val position = recyclerView.getChildAdapterPosition(view!!)
                        // A new page stops all players first, then starts the settled row only if
                        // the network is up, otherwise it shows a toast.
                        if (currentPosition != position) {
                            Jzvd.releaseAllVideos()
                            val holder = recyclerView.getChildViewHolder(view)
                            if (holder is VideoViewHolderMP) {
                                if (NetworkUtils.isConnected()) {

                                    holder.videoPlayer.startVideo()

                                } else {
                                    Toast.makeText(this@VideoDetailActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                                }
                            }
                            // Prefetches when the user settles on the second-to-last item. With 10
                            // items loaded, settling on position 8 increments page and loads the
                            // next batch. getDataList decrements page again if the load fails.
                            if (position == dataList!!.size - 2 && hasMore) {
                                page++
                                getDataList()
                            }
                        }
                        currentPosition = position
                        // currentItem and currentHolder are retargeted here because download,
                        // ringtone and dialog actions all work on them. A neighbour bound while
                        // dragging became current, so this runs on every settle, not only on a
                        // new page.
                        (recyclerView.getChildViewHolder(view) as? VideoViewHolderMP)?.let {
                            currentHolder = it
                            currentItem = dataList?.get(position)
                        }
                    }
                }
            })
    }

    /**
     * Compares the local path of the current item's url with the stored "CallPhoneVideo" path. On
     * a match the row shows the preview overlay labelled 已设定, hides the set bar, and disables the
     * background and preview taps. Otherwise it labels the button 预览, and the persisted
     * "VideoClick" flag chooses between the preview overlay (false) and the set bar (true). Only
     * currentHolder is changed, so other bound rows keep their last state.
     */
    fun refreshButtons() {
        if (toPath(currentItem?.url) == SpUtils.getString("CallPhoneVideo")) {
            currentHolder?.rlShow?.visibility = View.VISIBLE
            currentHolder?.llShowRight?.visibility = View.VISIBLE
            currentHolder?.llSet?.visibility = View.GONE
            currentHolder?.tvShow?.text = "已设定"
            currentHolder?.tvSet?.visibility = View.GONE
            currentHolder?.ivBg?.isEnabled = false
            currentHolder?.tvShow?.isEnabled = false
        } else {
            currentHolder?.tvShow?.text = "预览"
            currentHolder?.tvSet?.visibility = View.VISIBLE
            currentHolder?.ivBg?.isEnabled = true
            currentHolder?.tvShow?.isEnabled = true
            if (SpUtils.getBoolean("VideoClick")) {
                currentHolder?.rlShow?.visibility = View.GONE
                currentHolder?.llShowRight?.visibility = View.GONE
                currentHolder?.llSet?.visibility = View.VISIBLE
            } else {
                currentHolder?.rlShow?.visibility = View.VISIBLE
                currentHolder?.llShowRight?.visibility = View.VISIBLE
                currentHolder?.llSet?.visibility = View.GONE
            }
        }
    }


    /**
     * Looks up every view of one detail row once when the holder is created.
     */
    inner class VideoViewHolderMP(var rootView: View) : BaseVideoViewHolder(rootView) {
        var tvVideoName: TextView = rootView.findViewById(R.id.tv_video_name)
        var ivBg: ImageView = rootView.findViewById(R.id.iv_bg)
        var videoPlayer: VideoPlayer = rootView.findViewById(R.id.jz_video)
        var tvShow: TextView = rootView.findViewById(R.id.tv_show)
        var tvVideoZz: TextView = rootView.findViewById(R.id.tv_video_zz)
        var tvDownloadVideo: TextView = rootView.findViewById(R.id.tv_downlaod_video)
        var tvRingZz: TextView = rootView.findViewById(R.id.tv_ring_zz)
        var ivRefuse: ImageView = rootView.findViewById(R.id.iv_refuse)
        var ivAccept: ImageView = rootView.findViewById(R.id.iv_accept)
        var tvSet: TextView = rootView.findViewById(R.id.tv_set)
        var rlShow: RelativeLayout = rootView.findViewById(R.id.rl_show)
        var llShowRight: LinearLayout = rootView.findViewById(R.id.ll_show_right)
        var llSet: LinearLayout = rootView.findViewById(R.id.ll_set)

        init {
            // The shared layout's 设为铃声 has no action here: the detail's ringtone action is 拒接.
            rootView.findViewById<View>(R.id.tv_video_bah).visibility = View.GONE
        }
    }

    /**
     * Binds the shared dataList to full-height detail rows.
     */
    inner class ListVideoAdapterMP(dataList: MutableList<VideoListResponse.DataDTO>?) :
        BaseVideoAdapter<VideoListResponse.DataDTO, VideoViewHolderMP>(
            dataList
        ) {
        override fun createViewHolder(): VideoViewHolderMP {
            val view = getViewByRes(R.layout.zx_item_video_detail)
            return VideoViewHolderMP(view)
        }

        /**
         * Runs for whichever row RecyclerView binds, including neighbours bound ahead of time, and
         * makes that row the current one. refreshButtons and the player setup below depend on
         * that.
         */
        override fun convert(
            holder: VideoViewHolderMP?,
            item: VideoListResponse.DataDTO?,
            position: Int
        ) {
            currentHolder = holder
            currentItem = item
            val itemView = holder?.itemView!!
            val lp: ViewGroup.LayoutParams = itemView.layoutParams
            // Each row fills the list, so the snap helper pages one video at a time.
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            holder.tvShow.click {
                actionType = "video"
                startSelectedAction()
            }
            holder.tvDownloadVideo.click {
                actionType = "download"
                startSelectedAction()
            }
            // Reject starts the ringtone flow, while both accept and set start the call-video
            // flow.
            holder.ivRefuse.click {
                actionType = "ring"
                startSelectedAction()
            }
            holder.ivAccept.click {
                actionType = "call"
                startSelectedAction()
            }
            holder.tvSet.click {
                actionType = "call"
                startSelectedAction()
            }
            // Runs against the holder just assigned above, so each freshly bound row gets the
            // right button state.
            refreshButtons()
            holder.ivBg.setOnClickListener { v ->
                onVideoClick(
                    v
                )
            }
            holder.tvVideoName.text = currentItem?.nm
            // Each row gets its own player set up with the item's url and name. The poster is
            // loaded from pvurl with Glide.
            holder.videoPlayer.setUp(currentItem?.url, currentItem?.nm, Jzvd.SCREEN_NORMAL)
            Glide.with(context)
                .load(currentItem?.pvurl)
                .into((holder.videoPlayer.posterImageView))
            // This display type is a global Jzvd setting, applied again on every bind.
            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT)
            // Autoplays only the row at the launch position. Rebinding that position, for example
            // after notifyDataSetChanged, reaches this check again.
            if (initialPosition == position) {
                if (NetworkUtils.isConnected()) {
                    holder.videoPlayer.startVideo()
                } else {
                    Toast.makeText(this@VideoDetailActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                }
            }
        }

        /**
         * Flips the persisted "VideoClick" flag, so tapping the background switches between the
         * preview overlay and the set bar. The choice is kept across screens.
         */
        private fun onVideoClick(view: View) {
            if (SpUtils.getBoolean("VideoClick")) {
                SpUtils.put("VideoClick", false)
            } else {
                SpUtils.put("VideoClick", true)
            }
            refreshButtons()
        }
    }

    /**
     * Wires the snap helper, a layout manager and the adapter to the list, then jumps to the
     * launch position.
     */
    override fun initView(savedInstanceState: Bundle?) {

        // 绑定 StausBar
        TopBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_video_top))
        TopBarHelper.setStatusBar(this, false)

        // 创建 PagerSnapHelper
        snapHelper = PagerSnapHelper()
        // 将 RecyclerView 与 PagerSnapHelper 关联
        snapHelper!!.attachToRecyclerView(findViewById(R.id.rcv_video_list))
        adapter = ListVideoAdapterMP(dataList)
        // Vertical scrolling is allowed only while ll_back is enabled, so the user cannot page
        // away during a download.
        layoutManager = object : LinearLayoutManager(this@VideoDetailActivity) {
            override fun canScrollVertically(): Boolean {
                val llBack = findViewById<LinearLayout>(R.id.ll_back)
                return llBack.isEnabled
            }
        }
        findViewById<RecyclerView>(R.id.rcv_video_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rcv_video_list).adapter = adapter
        findViewById<RecyclerView>(R.id.rcv_video_list).scrollToPosition(initialPosition)

        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_voice).setOnClickListener {
            this.onVoiceClick(it)
        }
        // Restores the persisted mute choice. VideoPlayer.setVolume is static, so it applies to
        // every row's player.
        if (SpUtils.getBoolean("isNoVoice")) {
            VideoPlayer.setVolume(0)
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.drawable.icon_no_voice)
        } else {
            VideoPlayer.setVolume(1)
            findViewById<ImageView>(R.id.iv_voice).setImageResource(R.drawable.icon_voice)
        }
    }

    /**
     * Requires a network connection, then flips the persisted "isNoVoice" flag together with the
     * player volume and the icon.
     */
    private fun onVoiceClick(view: View) {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        try {
            if (SpUtils.getBoolean("isNoVoice")) {
                VideoPlayer.setVolume(1)
                findViewById<ImageView>(R.id.iv_voice).setImageResource(R.drawable.icon_voice)
                SpUtils.put("isNoVoice", false)
            } else {
                VideoPlayer.setVolume(0)
                findViewById<ImageView>(R.id.iv_voice).setImageResource(R.drawable.icon_no_voice)
                SpUtils.put("isNoVoice", true)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * With storage access, "call", "ring" and "download" each pass through
     * requestStoragePermission into setupDownload. "video" opens LocalVideoActivity, whose result
     * comes back as REQ_CALL_PHONE. Without access, "call" and "ring" still go through
     * requestStoragePermission. "download" and "video" go straight to handleActionIfAlive, which
     * has a branch only for "download".
     */
    @SuppressLint("CheckResult")
    fun startSelectedAction() {
        if (!NetworkUtils.isConnected()) {
            Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        if (hasStorageAccess()) {
            when (actionType) {
                "call" -> requestStoragePermission {
                    setupDownload()
                }
                "ring" -> requestStoragePermission {
                    setupDownload()
                }
                "download" -> requestStoragePermission {
                    setupDownload()
                }
                "video" -> startActivityForResult(
                    Intent(
                        this,
                        LocalVideoActivity::class.java,
                    ), REQ_CALL_PHONE
                )
            }
        } else if (actionType == "call" || actionType == "ring") {
            requestStoragePermission { setupDownload() }
        } else {
            handleActionIfAlive()
        }
    }

    /**
     * Confirming always stores the current item's ring path under "CallShowRing". Only "call" also
     * records the item in history, stores its local video path as "CallPhoneVideo", resets
     * "VideoClick" to false so the preview overlay shows, redraws and broadcasts "setCallPhone".
     */
    fun showCallShowDialog() {
        val dialog = SettingResultDialog(this)
        dialog.setConfirmListener(object : SettingResultDialog.ConfirmListener {
            override fun onConfirm() {
                SpUtils.put("CallShowRing", getRingPath(currentItem?.url))
                when (actionType) {
                    "call" -> {
                        var alreadySaved = false
                        // Scans every saved entry and compares ids, so the same video is never
                        // added to history twice.
                        val items = VideoHistoryStore.getAll()
                        for (item in items) {
                            if (item.id == currentItem?.id) {
                                alreadySaved = true
                            }
                        }
                        if (!alreadySaved) {
                            currentItem?.selected = false
                            VideoHistoryStore.add(currentItem!!)
                        }
                        SpUtils.put(
                            "CallPhoneVideo",
                            toPath(currentItem?.url)
                        )
                        SpUtils.put("VideoClick", false)
                        refreshButtons()
                        EventBus.getDefault().post(MessageEvent.getInstance("setCallPhone"))
                    }
                }
            }
        })
        dialog.show()
    }

    /**
     * Passes the item's url, song name and singer to RingtoneSetter. Once the ringtone is set, the
     * same result dialog is shown, which for "ring" only stores "CallShowRing".
     */
    fun applyRingtone() {
        RingtoneSetter.setRingtone(
            this,
            currentItem?.url,
            currentItem?.song?.name,
            currentItem?.song?.singer,
            object : RingtoneSetter.OnRingtoneSetListener {
                override fun onRingtoneSet() {
                    showCallShowDialog()
                }
            }
        )
    }

    /**
     * Downloads the current item's url. Each UI callback is wrapped in runOnUiThread so its view
     * changes happen on the main thread. Waiting and progress lock the back button, background
     * taps and scrolling, and show the ll_download overlay. Start, pause, success and failure
     * unlock them and hide it again.
     */
    fun setupDownload() {

        download(currentItem?.url, object : DownloadListener {
            override fun onStart(task: DownloadTask?, percent: Int) {
                runOnUiThread {
                    if (!NetworkUtils.isConnected()) {
                        Toast.makeText(this@VideoDetailActivity, "网络连接异常！", Toast.LENGTH_LONG).show()
                    }
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    currentHolder?.ivBg?.isEnabled = true
                    findViewById<LinearLayout>(
                        R.id.ll_download
                    ).visibility = View.GONE
                }
            }

            override fun onWaiting(task: DownloadTask?) {
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    currentHolder?.ivBg?.isEnabled = false
                    findViewById<LinearLayout>(
                        R.id.ll_download
                    ).visibility = View.VISIBLE
                }
            }

            override fun onPause(task: DownloadTask?) {
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    currentHolder?.ivBg?.isEnabled = true
                    findViewById<LinearLayout>(
                        R.id.ll_download
                    ).visibility = View.GONE
                }
            }

            // After unlocking, the audio track is extracted from the downloaded file at
            // toPath(url) into getRingPath(url). The chosen action continues only when the
            // extraction reports success.
            override fun onSuccess(task: DownloadTask?) {
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    currentHolder?.ivBg?.isEnabled = true
                    findViewById<LinearLayout>(
                        R.id.ll_download
                    ).visibility = View.GONE
                    AudioSeparator.extractAudio(
                        toPath(currentItem?.url),
                        getRingPath(currentItem?.url),
                        object : AudioSeparator.Callback {
                            override fun onResult(success: Boolean?) {
                                run {
                                    if (success!!) {
                                        handleActionIfAlive()
                                    } else {
                                        Toast.makeText(this@VideoDetailActivity, "视频处理失败！", Toast.LENGTH_LONG)
                                            .show()
                                    }
                                }
                            }
                        })
                }
            }

            override fun onRemove(task: DownloadTask?) {
            }

            // Shows the task's progress converted with toInt, so a fractional value such as 42.7
            // displays as "42%".
            override fun onProgress(task: DownloadTask?) {
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    currentHolder?.ivBg?.isEnabled = false
                    findViewById<TextView>(
                        R.id.tv_load_percent
                    ).text = task?.progress?.toInt().toString() + "%"
                }
            }

            override fun onFailure(task: DownloadTask?) {
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    currentHolder?.ivBg?.isEnabled = true
                    findViewById<LinearLayout>(
                        R.id.ll_download
                    ).visibility = View.GONE
                }
            }

            // Moves on to the chosen action without extracting audio.
            override fun onCancel() {
                handleActionIfAlive()
            }
        })
    }

    /**
     * Shows the result dialog in mode 1 with a listener that does nothing on confirm.
     */
    fun showSettingDialog() {
        val dialog = SettingResultDialog(this, 1)
        dialog.setConfirmListener(EmptyConfirmListener())
        dialog.show()
    }

    /**
     * Loads the page numbered by the current page field, 10 items at a time, on a Main-dispatcher
     * coroutine. The "tc" value is a fresh random UUID with its dashes removed, 32 hex characters.
     * A thrown exception decrements page, undoing the scroll listener's increment, so the next
     * prefetch asks for the same page.
     */
    fun getDataList() {
        pendingTask = CoroutineScope(Dispatchers.Main).launch {
            try {
                val params: MutableMap<String, Any> = HashMap()
                params["a"] = "YOUR_APP_ID"
                params["id"] = listId!!
                params["px"] = page
                params["ps"] = 10
                params["tc"] = UUID.randomUUID().toString().replace("-", "")


                val response: VideoListResponse =  CacheManager(2).api().getVideoList(params)
                // A null data field ends the call without touching hasMore, and the page is asked
                // for again next time.
                if (response.data == null) {
                    page--
                    return@launch
                }
                // A short page marks the end of the list. For example, 7 returned items clear
                // hasMore, and the scroll listener asks for no more pages.
                if (response.data!!.size < 10) {
                    hasMore = false
                }
                dataList?.addAll(response.data!!)
                // Rebinds the visible rows. convert runs again for them, which retargets
                // currentHolder and currentItem to the last row bound.
                adapter?.notifyDataSetChanged()
            } catch (ignored: Exception) {
                page--
            }
        }

    }

    /**
     * "call" shows the result dialog only when phone-state, call-log, contacts and overlay
     * permissions are all held. Otherwise it opens PermissionGuideActivity. "ring" on Android M
     * and later needs write-settings access, and the system screen's result returns as
     * REQ_WRITE_SETTINGS; below M nothing happens. "download" reports success when storage access
     * exists, and otherwise asks for permission and downloads again.
     */
    fun handleAction() {
        when (actionType) {
            "call" -> {
                if (PermissionChecks.isPhoneStateGranted(this)
                    && PermissionChecks.isCallLogGranted(
                        this
                    ) && PermissionChecks.hasContactsPermission(this) && PermissionChecks.hasOverlayPermission(
                        this
                    )
                ) {
                    showCallShowDialog()
                } else {
                    val intent = Intent(this, PermissionGuideActivity::class.java)
                    startActivity(intent)
                }
            }

            "ring" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    applyRingtone()
                } else {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.setData(Uri.parse("package:" + this.packageName))
                    startActivityForResult(intent, REQ_WRITE_SETTINGS)
                }
            }

            "download" -> if (hasStorageAccess()) {
                ToastUtils.show("下载成功")
            } else {
                checkPermisssion("callshow1", true, 1) {
                    setupDownload()
                }
            }
        }
    }

    /**
     * Download and extraction callbacks can arrive after the user has left. Skipping a finishing
     * activity keeps handleAction from opening dialogs or screens over it.
     */
    fun handleActionIfAlive() {
        if (isFinishing) {
            return
        }
        handleAction()
    }
}

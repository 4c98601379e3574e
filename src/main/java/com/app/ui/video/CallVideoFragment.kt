/*
 * Shows a vertical, page-snapping feed of call-show videos grouped under category tabs fetched
 * from the network, and lets the user download the visible video or apply it as call-show video or
 * ringtone. Loading runs loadData → showNetworkStatus → loadVideoData (tabs) → loadVideoList
 * (pages of 20), and each settled scroll updates currentPosition, currentVideo and currentHolder,
 * which the actions read. A button sets action, then openVideoAction checks network and permission
 * and downloads through CacheManager; the listener leads on to applySelectedVideo and
 * handleSelectedAction, whose dialogs and onActivityResult request codes finish the flow. Views
 * are looked up through a cache that is cleared when the view is destroyed.
 */
package com.app.ui.video

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.adapter.BaseListAdapter
import com.app.ui.base.BaseFragment
import com.data.bean.MessageEvent
import com.data.bean.ColumnResponse
import com.data.bean.VideoListResponse
import com.video.player.CallShowPlayer
import com.xy.callshow.variety.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import app.search.history.SpUtils
import app.search.history.NetworkUtils
import app.search.history.PermissionChecks
import app.search.history.ClickUtils
import app.search.history.ToastUtils
import app.search.history.TopBarHelper
import app.search.history.VideoHistoryStore
import lib.download.core.CacheManager
import lib.download.core.DownloadListener
import lib.download.core.DownloadTask
import app.net.api.ApiClient
import app.ringtone.RingtoneSetter
import app.dialog.SettingResultDialog
import lib.dialog.core.ConfirmDialog
import app.common.checkPermisssion
import app.common.invokeCallback
import com.teltetec.ui.video.LocalVideoActivity
import com.torteren.show.call.PermissionGuideActivity
import com.ui.adapter.SimpleViewHolder
import com.ui.adapter.TabAdapter
import com.telderix.ui.video.ExtractAudioTask
import com.telderix.ui.video.ExtractProgressUpdater
import com.telderix.ui.video.ResetDownloadLayoutOnFailure
import com.telderix.ui.video.ShowDownloadLayout

/**
 * Call show video list screen.
 */
open class CallVideoFragment : BaseFragment() {

    /**
     * Items of the selected category in adapter order; page 0 replaces this reference with the
     * response list and later pages are appended, so the position from the scroll listener indexes
     * it directly.
     */
    private var videoList: MutableList<VideoListResponse.DataDTO> = mutableListOf()
    /**
     * Tabs shown in rcv_sub: the top-level columns except id 318629, followed by that column's own
     * sub-columns.
     */
    private var categoryList: MutableList<ColumnResponse.DataDTO.ColsDTO> = mutableListOf()
    /**
     * Id of the selected tab; loadVideoList sends it as "id" with !!, so it must be set before the
     * first list request.
     */
    private var selectedCol: String? = null
    /**
     * Compared with the bound position in onBindItem to decide whether a freshly bound item starts
     * playing.
     */
    private var autoPlayPosition = 0
    private var categoryAdapter: TabAdapter? = null
    private var videoAdapter: ListVideoAdapterMP? = null
    /**
     * Adapter position of the page the list last settled on; settling at a different position
     * restarts playback.
     */
    private var currentPosition = 0
    /**
     * Zero-based page index sent as "px"; reset to 0 on a tab change and raised by one when the
     * user nears the end of the list.
     */
    private var page = 0
    /**
     * Holder whose buttons updateSettingButtons restyles; set both on bind and on scroll settle.
     */
    private var currentHolder: VideoViewHolderMP? = null
    private var columnsJob: Job? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Set by the item buttons to "call", "ring" or "download", or from outside through setAction;
     * openVideoAction and handleSelectedAction branch on it, and showSetCallShowDialog reads it on
     * confirm.
     */
    private var action: String? = null

    /**
     * Video that downloads, ringtone setting, history records and stored paths are taken from.
     */
    private var currentVideo: VideoListResponse.DataDTO? = null

    /**
     * The request codes let onActivityResult tell apart the screen it returns from; the functions
     * forward to instance members so callers holding only the fragment can drive it.
     */
    companion object {
        private const val CALL_PERMISSION_REQUEST_CODE = 100
        private const val WRITE_SETTINGS_REQUEST_CODE = 101
        private const val SET_CALL_PHONE_REQUEST_CODE = 102

        fun setAction(fragment: CallVideoFragment, action: String) = fragment.setAction(action)
        fun invokeOpenVideoAction(fragment: CallVideoFragment) = fragment.invokeOpenVideoAction()
        fun invokeUpdateSettingButtons(fragment: CallVideoFragment) = fragment.updateSettingButtons()
    }

    fun setAction(action: String) {
        this.action = action
    }

    fun getCurrentHolder(): VideoViewHolderMP? = currentHolder
    fun getCurrentVideo(): VideoListResponse.DataDTO? = currentVideo
    fun invokeOpenVideoAction() = openVideoAction()
    fun invokeApplySelectedVideo() = applySelectedVideo()
    fun invokeDownloadVideo() = downloadCurrentVideo()

    override fun getLayoutId(): Int {
        return R.layout.fragment_call_video
    }

    /**
     * CALL_PERMISSION_REQUEST_CODE comes back from LocalVideoActivity opened for the "video"
     * action, WRITE_SETTINGS_REQUEST_CODE from the system write-settings screen, and
     * SET_CALL_PHONE_REQUEST_CODE from the local-video button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CALL_PERMISSION_REQUEST_CODE) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                showSetCallShowDialog()
            } else {
                showPermissionDeniedDialog()
            }
        } else if (requestCode == WRITE_SETTINGS_REQUEST_CODE) {
            // The permission itself is read rather than resultCode; granted leads into the
            // ringtone flow, denied to the notice dialog.
            if (Settings.System.canWrite(requireContext())) {
                showRingtoneDialog()
            } else {
                showPermissionDeniedDialog()
            }
        } else if (requestCode == SET_CALL_PHONE_REQUEST_CODE) {
            // Refreshes the current page's buttons and posts the same setCallPhone event that
            // showSetCallShowDialog posts after a call-show video is set.
            updateSettingButtons()
            EventBus.getDefault().post(MessageEvent.getInstance("setCallPhone"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both requests are cancelled, so neither runs on against the destroyed view.
        columnsJob?.cancel()
        listJob?.cancel()
        columnsJob = null
        // Stops every player, since the holders belonged to the destroyed view.
        Jzvd.releaseAllVideos()
        // Cached views belong to the destroyed hierarchy; without clearing, findCachedView would
        // hand them back after the view is recreated.
        clearViewCache()
    }

    /**
     * Hiding the fragment pauses the playing video, and showing it again resumes it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            Jzvd.goOnPlayOnPause()
        } else {
            Jzvd.goOnPlayOnResume()
        }
    }

    /**
     * Set by onPause so that onResume resumes playback only after a real pause, not on the first
     * resume after creation.
     */
    private var pausedByLifecycle = false

    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
        pausedByLifecycle = true
    }

    override fun onResume() {
        super.onResume()
        if (pausedByLifecycle) {
            Jzvd.goOnPlayOnResume()
            pausedByLifecycle = false
        }
    }

    /**
     * Loading starts only through the connectivity check, which fetches the tabs when online and
     * shows the no-network view otherwise.
     */
    override fun loadData() {
        showNetworkStatus()
    }

    private var snapHelper: PagerSnapHelper? = null

    /**
     * The snap helper plus a vertical LinearLayoutManager, with items sized to MATCH_PARENT in
     * onBindItem, make the list page through one video at a time.
     */
    override fun initView() {
        val rlVideoTop = findCachedView(R.id.rl_video_top) as RelativeLayout
        TopBarHelper.bind(requireActivity(), rlVideoTop)

        snapHelper = PagerSnapHelper()
        snapHelper!!.attachToRecyclerView(findCachedView(R.id.rcv_video_list) as RecyclerView)
        layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        (findCachedView(R.id.rcv_video_list) as RecyclerView).layoutManager = layoutManager

        (findCachedView(R.id.rcv_video_list) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The snapped view is the page now filling the list; its adapter position
                    // becomes the new current page.
                    val centerView = snapHelper!!.findSnapView(layoutManager)
                    val pos = recyclerView.getChildAdapterPosition(centerView!!)
                    // Only a change of page restarts playback: moving from page 3 to 4 releases
                    // all players and starts page 4, while settling on page 3 again leaves its
                    // player alone.
                    if (currentPosition != pos && videoList.size > 0) {
                        Jzvd.releaseAllVideos()
                        val holder = recyclerView.getChildViewHolder(centerView)

                        if (holder is VideoViewHolderMP) {
                            if (NetworkUtils.isConnected()) {
                                holder.jzVideo.startVideo()
                            } else {
                                Toast.makeText(requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
                            }
                        }

                        // Prefetch: with 20 items loaded, settling at index 18 requests the next
                        // page, whose items loadVideoList appends.
                        if (pos == videoList.size - 2 && hasMore) {
                            page++
                            loadVideoList()
                        }
                    }
                    currentPosition = pos
                    // currentVideo and currentHolder are what the download, ringtone and call-show
                    // actions work on, so they must follow the visible page. A neighbour bound while
                    // dragging became current, so this runs on every settle, not only on a new page.
                    (recyclerView.getChildViewHolder(centerView) as? VideoViewHolderMP)?.let {
                        currentHolder = it
                        currentVideo = videoList[pos]
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }
        })

        ClickUtils.bind(findCachedView(R.id.tv_local_video) as ImageView, object : ClickUtils.OnClickListener {
            override fun onClick() {
                // The local-video picker opens only from checkPermisssion's callback, and its
                // result returns under SET_CALL_PHONE_REQUEST_CODE.
                requireActivity().checkPermisssion("callshow1", true, 1) {
                    startActivityForResult(Intent(requireContext(), LocalVideoActivity::class.java), SET_CALL_PHONE_REQUEST_CODE)
                }
            }
        })
        ClickUtils.bind(findCachedView(R.id.tv_try_again) as TextView, object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Passing true asks for a toast if the device is still offline; when online this
                // reloads tabs and list from scratch.
                showNetworkStatus(true)
            }
        })
    }

    /**
     * Fetches the tab columns, builds the tab row and selects the first tab, then loads that tab's
     * first page.
     */
    private fun loadVideoData() {
        // The job is kept in columnsJob, and onDestroyView clears that reference.
        columnsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = "318633"
                map["px"] = 0
                map["ps"] = 20
                // A random UUID without its four dashes gives a fresh 32-character hex value on
                // each request.
                map["tc"] = UUID.randomUUID().toString().replace("-", "")

                val colsResp = ApiClient(2).getService().getColumns(map)
                colsResp.data?.cols?.let { cols ->
                    categoryList.clear()
                    // Column 318629 is left out of the tab row; its sub-columns are appended after
                    // the rest below.
                    categoryList.addAll(cols.filter { it.id != "318629" })
                    val superStar = cols.filter { it.id == "318629" }
                    // Takes the first entry with that id. If no entry matches, indexing throws,
                    // and the catch below shows the no-network view.
                    var starList = superStar[0].cols as List<ColumnResponse.DataDTO.ColsDTO>
                    starList.forEach { col ->
                        if (col.name == "美女") {
                            starList = starList + col
                        }
                    }
                    // The grid below gets one span per tab, so all tabs share a single row; 6 tabs
                    // give 6 columns.
                    categoryList.addAll(starList)

                    (findCachedView(R.id.rcv_sub) as RecyclerView).layoutManager =
                        GridLayoutManager(requireContext(), categoryList.size, GridLayoutManager.VERTICAL, false)
                    categoryAdapter = TabAdapter()
                    (findCachedView(R.id.rcv_sub) as RecyclerView).adapter = categoryAdapter
                    // The first tab is marked selected and its id stored before loadVideoList
                    // runs, because that call reads selectedCol with !!.
                    categoryList[0].isSelected = true
                    selectedCol = categoryList[0].id
                    categoryAdapter?.setList(categoryList)
                    loadVideoList()

                    categoryAdapter?.setOnItemClickListener { adapter, view, position ->
                        onCategoryItemClick(adapter, view, position)
                    }
                }
            } catch (e: Exception) {
                // Only the listed network and index errors swap in the no-network view. Any other
                // exception, including the CancellationException from cancelling this job, is
                // caught and leaves the views as they are.
                when (e) {
                    is TimeoutException, is SSLHandshakeException, is IOException, is IndexOutOfBoundsException -> {
                        (findCachedView(R.id.rcv_video_list) as RecyclerView?)?.visibility = View.GONE
                        (findCachedView(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Switching tabs marks the clicked tab, restarts paging at page 0 with an empty list, pauses
     * playback and reloads through updateNetworkVisibility when online; notifyDataSetChanged
     * redraws the tab highlight.
     */
    private fun onCategoryItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        requireActivity().invokeCallback {}
        selectedCol = categoryList[position].id
        // Every tab whose id equals the new selection is flagged, and all others are cleared.
        categoryList.forEach { it.isSelected = it.id == selectedCol }
        page = 0
        videoList.clear()
        Jzvd.goOnPlayOnPause()
        updateNetworkVisibility()
        categoryAdapter?.notifyDataSetChanged()
    }

    /**
     * Gates the prefetch in the scroll listener; starts true.
     */
    private var hasMore = true
    private var listJob: Job? = null

    private fun loadVideoList() {
        // A request still running for the previous category is cancelled, so its page cannot
        // replace the new category's list.
        listJob?.cancel()
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = "YOUR_APP_KEY"
                map["id"] = selectedCol!!
                // px carries the current page, while ps stays 20 on every request.
                map["px"] = page
                map["ps"] = 20
                map["tc"] = UUID.randomUUID().toString().replace("-", "")

                val videoResp = ApiClient(2).getService().getVideoList(map)
                videoResp.data?.let { newVideos ->
                    // Only the first page sets the adapter; later pages are appended to its list,
                    // so the RecyclerView stays on the video shown.
                    if (page == 0) {
                        videoList = newVideos as MutableList<VideoListResponse.DataDTO>
                        videoAdapter = ListVideoAdapterMP(videoList)
                        (findCachedView(R.id.rcv_video_list) as RecyclerView).adapter = videoAdapter
                    } else {
                        // With 20 items held and 20 arriving, the new ones go in at 20..39 and
                        // notifyItemRangeInserted(20, 20) reports them without rebinding the page
                        // on screen.
                        val start = videoList.size
                        videoList.addAll(newVideos as MutableList<VideoListResponse.DataDTO>)
                        videoAdapter?.notifyItemRangeInserted(start, newVideos.size)
                    }
                }
            } catch (e: Exception) {
                // As in loadVideoData, the cancellation from a newer call or from onDestroyView
                // matches none of these types, so nothing changes on screen.
                when (e) {
                    is TimeoutException, is SSLHandshakeException, is IOException -> {
                        (findCachedView(R.id.rcv_video_list) as RecyclerView?)?.visibility = View.GONE
                        (findCachedView(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Runs once the video file is present locally; what follows depends on the button that set
     * action.
     */
    private fun handleSelectedAction() {
        when (action) {
            "download" -> {
                // The file has already been downloaded by this point, so only a success toast is
                // shown.
                ToastUtils.show("下载成功")
            }
            "ring" -> {
                // Writing the ringtone needs WRITE_SETTINGS; without it, a confirm dialog sends
                // the user to the system screen for this package, and onActivityResult picks up
                // under WRITE_SETTINGS_REQUEST_CODE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(requireActivity())) {
                        showRingtoneDialog()
                    } else {
                        val confirmDialog = ConfirmDialog(requireActivity(), 5)
                        confirmDialog.setConfirmListener(object : ConfirmDialog.OnConfirmListener {
                            override fun onConfirm() {
                                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                intent.data = Uri.parse("package:${requireActivity().packageName}")
                                startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE)
                            }
                        })
                        confirmDialog.show()
                    }
                }
            }
            "call" -> {
                // All four permissions must be held. If any is missing, PermissionGuideActivity opens
                // and the dialog is not shown.
                if (PermissionChecks.hasPhonePermission(requireActivity()) && PermissionChecks.hasContactsPermission(requireActivity()) && PermissionChecks.hasOverlayPermission(requireActivity()) && PermissionChecks.hasNotificationAccess(requireActivity())) {
                    showSetCallShowDialog()
                } else {
                    startActivity(Intent(requireContext(), PermissionGuideActivity::class.java))
                }
            }
        }
    }

    /**
     * Passes the current video's URL, song name and singer; once RingtoneSetter reports success,
     * the call-show confirm dialog follows.
     */
    private fun showRingtoneDialog() {
        RingtoneSetter.setRingtone(requireActivity(), currentVideo?.url, currentVideo?.song?.name, currentVideo?.song?.singer, object : RingtoneSetter.OnRingtoneSetListener {
            override fun onRingtoneSet() {
                showSetCallShowDialog()
            }
        })
    }

    /**
     * Built with the argument 1, unlike the success dialog; its confirm listener is empty, so
     * confirming adds no further step here.
     */
    private fun showPermissionDeniedDialog() {
        val dialog = SettingResultDialog(requireActivity(), 1)
        dialog.setConfirmListener(object : SettingResultDialog.ConfirmListener {
            override fun onConfirm() {
            }
        })
        dialog.show()
    }

    /**
     * On confirm, the ring path is saved for every action; for "call" the video is also recorded
     * in history, its path saved for updateSettingButtons to compare, VideoClick cleared, the
     * buttons restyled and setCallPhone posted.
     */
    private fun showSetCallShowDialog() {
        val dialog = SettingResultDialog(requireActivity())
        dialog.setConfirmListener(object : SettingResultDialog.ConfirmListener {
            override fun onConfirm() {
                // Stored for both ring and call; the ring branch below has nothing more to do.
                SpUtils.put("CallShowRing", CacheManager.getRingPath(currentVideo?.url))

                if (action == "ring") {

                } else if (action == "call") {
                    // Adds the video to VideoHistoryStore only when no record has the same id, so an
                    // entry is never added twice.
                    var isSameVideo = false
                    for (video in VideoHistoryStore.getAll()) {
                        if (video.id == currentVideo?.id) {
                            isSameVideo = true
                            break
                        }
                    }
                    if (!isSameVideo) {
                        // The selected flag is cleared on the record before it enters the history.
                        currentVideo?.selected = false
                        VideoHistoryStore.add(currentVideo!!)
                    }

                    // updateSettingButtons compares this value with the current video's path, so
                    // it must be stored before the restyle below.
                    SpUtils.put("CallPhoneVideo", CacheManager.toPath(currentVideo?.url))
                    SpUtils.put("VideoClick", false)

                    updateSettingButtons()

                    EventBus.getDefault().post(MessageEvent.getInstance("setCallPhone"))
                }
            }
        })
        dialog.show()
    }

    /**
     * Entry point once the file is local; handleSelectedAction runs inside invokeCallback.
     */
    fun applySelectedVideo() {
        requireActivity().invokeCallback {
            handleSelectedAction()
        }
    }

    fun downloadCurrentVideo() {
        // Both onExist and onCompleted go on to applySelectedVideo. onCompleted switches to the UI
        // thread first because the callback may arrive off it, and extracts the video's audio (the
        // ring file) before applying. Once the screen is left, there is no activity and the events
        // are dropped.
        CacheManager.download(currentVideo?.url, object : DownloadListener {
            override fun onExist() {
                applySelectedVideo()
            }

            override fun onPending(task: DownloadTask?) {
                // Pending and connected events post empty runnables, so they change nothing on
                // screen.
                activity?.runOnUiThread { }
            }

            override fun onStarted(task: DownloadTask?) {
                // Shows the download progress layout once the transfer starts.
                activity?.runOnUiThread(ShowDownloadLayout(this@CallVideoFragment))
            }

            override fun onConnected(task: DownloadTask?) {
                activity?.runOnUiThread { }
            }

            override fun onCompleted(task: DownloadTask?) {
                activity?.runOnUiThread(ExtractAudioTask(this@CallVideoFragment))
            }

            override fun onProgress(task: DownloadTask?, progress: Int) {
                // Each progress event posts a new updater holding the task, one runnable per
                // event.
                activity?.runOnUiThread(ExtractProgressUpdater(this@CallVideoFragment, task))
            }

            override fun onError(task: DownloadTask?) {
                // A failed download restores the layout instead of applying the video.
                activity?.runOnUiThread(ResetDownloadLayoutOnFailure(this@CallVideoFragment))
            }

            // Warnings are ignored.
            override fun onWarn(task: DownloadTask?) {
            }
        })
    }

    /**
     * Shared flow for the item buttons: with no network it shows a toast; otherwise
     * checkPermisssion's callback runs. call, ring and download fetch the video first, and the
     * download listener leads on to handleSelectedAction; video opens LocalVideoActivity under
     * CALL_PERMISSION_REQUEST_CODE, and RESULT_OK from it leads to the set dialog.
     */
    fun openVideoAction() {
        if (NetworkUtils.isConnected()) {
            requireActivity().checkPermisssion("callshow1", true, 1) {
                when (action) {
                    "call", "ring", "download" -> {
                        requireActivity().invokeCallback {
                            downloadCurrentVideo()
                        }
                    }
                    "video" -> {
                        val intent = Intent(requireContext(), LocalVideoActivity::class.java)
                        startActivityForResult(intent, CALL_PERMISSION_REQUEST_CODE)
                    }
                }
            }
        } else {
            Toast.makeText(requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Called at start and by the retry button, and only the retry passes true. Online, it shows
     * the list and loads the tabs; offline, it shows the no-network view.
     */
    private fun showNetworkStatus(showTips: Boolean? = false) {
        if (NetworkUtils.isConnected()) {
            (findCachedView(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.rcv_video_list) as RecyclerView?)?.visibility = View.VISIBLE
            loadVideoData()
        } else {
            (findCachedView(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
            if (showTips!!) {
                Toast.makeText(requireContext(), "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Unlike showNetworkStatus, this reloads only the video list for selectedCol and keeps the
     * tabs; it runs after a tab change.
     */
    fun updateNetworkVisibility() {
        if (NetworkUtils.isConnected()) {
            (findCachedView(R.id.rcv_video_list) as RecyclerView?)?.visibility = View.VISIBLE
            (findCachedView(R.id.ll_no_network) as LinearLayout).visibility = View.GONE
            loadVideoList()
        } else {
            (findCachedView(R.id.rcv_video_list) as RecyclerView?)?.visibility = View.GONE
            (findCachedView(R.id.ll_no_network) as LinearLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Restyles only currentHolder. When the path stored under CallPhoneVideo equals this video's
     * cached path, the item shows the already-set state with its set button and background
     * disabled; otherwise the buttons are enabled and VideoClick picks the panel.
     */
    fun updateSettingButtons() {
        if (CacheManager.toPath(currentVideo?.url) == SpUtils.getString("CallPhoneVideo")) {
            currentHolder?.showLayout?.visibility = View.VISIBLE
            currentHolder?.showRightLayout?.visibility = View.VISIBLE
            currentHolder?.setLayout?.visibility = View.GONE
            currentHolder?.showText?.visibility = View.GONE
            currentHolder?.downloadText?.visibility = View.GONE
            currentHolder?.setText?.text = "已设定"
            currentHolder?.setText?.isEnabled = false
            currentHolder?.bgImage?.isEnabled = false
        } else {
            currentHolder?.downloadText?.visibility = View.VISIBLE
            currentHolder?.showText?.visibility = View.VISIBLE
            currentHolder?.showText?.text = "预览"
            currentHolder?.setText?.text = "设为来电秀"
            currentHolder?.setText?.isEnabled = true
            currentHolder?.bgImage?.isEnabled = true

            // After tapping refuse, VideoClick is true and setLayout shows; tapping preview sets
            // it false and the preview panels return.
            if (SpUtils.getBoolean("VideoClick")) {
                currentHolder?.showLayout?.visibility = View.GONE
                currentHolder?.showRightLayout?.visibility = View.GONE
                currentHolder?.setLayout?.visibility = View.VISIBLE
            } else {
                currentHolder?.showLayout?.visibility = View.VISIBLE
                currentHolder?.showRightLayout?.visibility = View.VISIBLE
                currentHolder?.setLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Binds each feed item and wires its buttons into the fragment's action flow.
     */
    inner class ListVideoAdapterMP(list: List<VideoListResponse.DataDTO>) : BaseListAdapter<VideoListResponse.DataDTO, VideoViewHolderMP>(list) {
        override fun createHolder(): VideoViewHolderMP {
            return VideoViewHolderMP(getViewByRes(R.layout.zx_item_video_detail))
        }

        override fun onBindItem(holder: VideoViewHolderMP?, item: VideoListResponse.DataDTO?, position: Int) {
            // Every bind overwrites the fragment's current holder and video, and the rest of this
            // method reads currentVideo for this item.
            currentHolder = holder
            currentVideo = item
            val layoutParams = holder?.itemView!!.layoutParams
            // Each item fills the list's height, so the snap helper shows exactly one per page.
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            // These handlers act on currentVideo and currentHolder at click time, not on the item
            // captured here.
            ClickUtils.bind(holder.showText, object : ClickUtils.OnClickListener {
                override fun onClick() {
                    SpUtils.put("VideoClick", false)
                    updateSettingButtons()
                }
            })
            ClickUtils.bind(holder.downloadText, object : ClickUtils.OnClickListener {
                override fun onClick() {
                    action = "download"
                    openVideoAction()
                }
            })
            ClickUtils.bind(holder.refuseIcon, object : ClickUtils.OnClickListener {
                override fun onClick() {
                    SpUtils.put("VideoClick", true)
                    updateSettingButtons()
                }
            })
            ClickUtils.bind(holder.acceptIcon, object : ClickUtils.OnClickListener {
                override fun onClick() {
                    action = "call"
                    openVideoAction()
                }
            })
            ClickUtils.bind(holder.setText, object : ClickUtils.OnClickListener {
                override fun onClick() {
                    action = "call"
                    openVideoAction()
                }
            })

            // The underline is added to the paint's earlier flags.
            holder.bahText.paint.flags = holder.bahText.paint.flags or Paint.UNDERLINE_TEXT_FLAG
            ClickUtils.bind(holder.bahText, object : ClickUtils.OnClickListener {
                override fun onClick() {
                    action = "ring"
                    openVideoAction()
                }
            })
            updateSettingButtons()
            // The background toggles VideoClick, so each tap flips between the set panel and the
            // preview panels; it is disabled in the already-set state.
            holder.bgImage.setOnClickListener {
                if (SpUtils.getBoolean("VideoClick")) {
                    SpUtils.put("VideoClick", false)
                } else {
                    SpUtils.put("VideoClick", true)
                }
                updateSettingButtons()
            }

            holder.videoName.text = currentVideo?.nm
            // The player gets this item's URL and title in normal, non-fullscreen mode, and Glide
            // loads the poster into the player's poster image.
            holder.jzVideo.setUp(currentVideo?.url, currentVideo?.nm, Jzvd.SCREEN_NORMAL)
            Glide.with(mContext as Context).load(currentVideo?.pvurl).into(holder.jzVideo.posterImageView)
            // This display type is set through a static Jzvd call, so it applies to the players in
            // general, not only to this holder.
            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT)
            // Autoplay runs only for the item whose position equals autoPlayPosition. That
            // value stays 0 here, so only the first item starts on bind.
            if (autoPlayPosition == position) {
                if (NetworkUtils.isConnected()) {
                    holder.jzVideo.startVideo()
                } else {
                    Toast.makeText(requireContext(), "网络连接异常！", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Holds the item's views; the properties initialize in declaration order, so each lookup runs
     * once, when the holder is created.
     */
    inner class VideoViewHolderMP(private val rootView: View) : SimpleViewHolder(rootView) {
        val videoName: TextView = rootView.findViewById(R.id.tv_video_name)
        val bgImage: ImageView = rootView.findViewById(R.id.iv_bg)
        val jzVideo: CallShowPlayer = rootView.findViewById(R.id.jz_video)
        val showText: TextView = rootView.findViewById(R.id.tv_show)

        init {
            // looked up but not kept by this holder
            val videoZz: TextView = rootView.findViewById(R.id.tv_video_zz)
            val ringZz: TextView = rootView.findViewById(R.id.tv_ring_zz)
        }

        val downloadText: TextView = rootView.findViewById(R.id.tv_downlaod_video)
        val refuseIcon: ImageView = rootView.findViewById(R.id.iv_refuse)
        val acceptIcon: ImageView = rootView.findViewById(R.id.iv_accept)
        val setText: TextView = rootView.findViewById(R.id.tv_set)
        val showLayout: RelativeLayout = rootView.findViewById(R.id.rl_show)
        val showRightLayout: LinearLayout = rootView.findViewById(R.id.ll_show_right)
        val setLayout: LinearLayout = rootView.findViewById(R.id.ll_set)
        val bahText: TextView = rootView.findViewById(R.id.tv_video_bah)
    }

    /**
     * Maps a resource id to its view in the current view hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view, or looks it up in the current view and caches it if found. When the
     * view or the fragment's view is absent, the result is null and is not cached, so a later call
     * looks again.
     */
    fun findCachedView(resId: Int): View? {
        return viewCache[resId] ?: view?.findViewById<View?>(resId)?.also { viewCache[resId] = it }
    }
}

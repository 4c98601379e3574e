/*
 * Shows one column's ringtones as a paged list, plays a preview of a tapped row, and offers
 * download, ringtone and call-ring actions for a row. Every load (first load, pull-to-refresh,
 * load-more, retry) goes through loadWhenConnected. It checks connectivity and calls loadColumns,
 * which fetches the column list, may replace subId based on the title, and then calls loadRingList
 * for the current page. The fields page, dataList, selectedIndex, isPreparing, keepPlaying and
 * currentData are shared by these loads, the player callbacks and the ring options. Setting a ring
 * runs showRingOptions, checkPermisssion, downloadAudio, checkWriteSettings and
 * requestWriteSettings, then setRingtone either at once or after onActivityResult.
 */
package com.midetia.ggddfc.uiigsz

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellelix.adapter.RingListAdapter
import com.app.ui.base.BaseActivity
import com.data.bean.ColumnResponse
import com.ringdata.model.RingResponse
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.xy.callshow.variety.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.search.history.ClickUtils
import app.search.history.NetworkUtils
import app.search.history.SpUtils
import app.search.history.TopBarHelper
import lib.download.core.CacheManager
import app.common.checkPermisssion
import app.search.history.UiHandler
import app.net.api.ApiClient
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.ringtone.RingtoneSetter
import app.dialog.SettingResultDialog
import app.dialog.SettingsDialog
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * Implementing OnCompletionListener lets playUrl register the activity itself as the completion
 * callback, and lets onPause call onCompletion directly.
 */
class RingtoneListActivity : BaseActivity(), MediaPlayer.OnCompletionListener  {

    /**
     * Set in playUrl right after prepareAsync and cleared in preparedListener, so it is true only
     * while a track is loading.
     */
    var isPreparing: Boolean = false // 用于标记媒体是否正在准备
    /**
     * Created in initView and reused for every track through reset in playUrl; onDestroy releases
     * it and sets it to null, after which isPlaying() returns false.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * A page-0 response replaces this list and later pages are appended to it; the adapter is
     * given this same list each time.
     */
    var dataList: MutableList<RingResponse.Data> = mutableListOf()
    var adapter: RingListAdapter? = null
    /**
     * Zero-based page index sent as "px"; 0 means a first load or refresh, so the response
     * replaces the list instead of extending it.
     */
    var page = 0
    /**
     * -1 means no row has been played yet. A refresh does not reset it, so readers check it
     * against dataList.size before indexing.
     */
    var selectedIndex = -1

    private var title: String? = ""
    private var dataJob: Job? = null
    private var listJob: Job? = null

    /**
     * The row whose ring options were opened last; downloadAudio, setRingtone and
     * showSetCallRingDialog all read it when their callbacks fire.
     */
    var currentData: RingResponse.Data? = null

    private val REQUEST_CODE_WRITE_SETTINGS = 10009

    /**
     * Set to true by onSetClick and back to false by the next row tap; while it is true, onPause
     * leaves the preview playing.
     */
    var keepPlaying = false
    /**
     * Columns from the last loadColumns response, minus the ones named "轮播图"; the title mapping
     * indexes into this filtered list.
     */
    var cols: List<ColumnResponse.DataDTO.ColsDTO>? = null
    /**
     * Starts as the "subid" extra and is sent as "id" for the ring list; loadColumns may overwrite
     * it.
     */
    var subId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.callshow_activity_list_video
    }

    override fun initView(savedInstanceState: Bundle?) {
        TopBarHelper.bind(this,findViewById<RelativeLayout>(R.id.rl_item_top))
        TopBarHelper.setStatusBar(this,true)
        mediaPlayer = MediaPlayer()
        subId = intent.getStringExtra("subid")
        title = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<RecyclerView>(R.id.rcv_video).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = RingListAdapter(this)
        findViewById<RecyclerView>(R.id.rcv_video).adapter = adapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Passes true so that a retry while still offline also shows the toast, which automatic
        // loads do not.
        ClickUtils.bind(findViewById<TextView>(R.id.tv_try_again), object : ClickUtils.OnClickListener {
            override fun onClick() {
                loadWhenConnected(true)
            }
        })

        // 增加下拉刷新，上拉加载
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 0 makes loadRingList replace dataList and stop the refresh
                // indicator instead of the load-more one.
                page = 0
                loadWhenConnected()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; loadRingList rolls it back when the
                // request fails without the no-network panel, so a later load-more asks again.
                page++
                loadWhenConnected()
            }
        })


    }

    override fun loadData() {
        loadWhenConnected()
    }
    /**
     * Launched on the main dispatcher in a new scope that is not tied to the activity; listJob
     * keeps the handle so onDestroy can cancel it. Request fields: "a" from preferences, "id" the
     * column, "px" the page, "ps" a page size of 20, and "tc" a random UUID with its hyphens
     * removed (36 characters minus 4, so 32).
     */
    private fun loadRingList() {
        listJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = SpUtils.getString("callshow_key")
                // subId must be non-null here; when neither the "subid" extra nor the title
                // mapping in loadColumns supplies one, this throws, and the catch below treats it as a
                // non-network error.
                map["id"] = subId!!
                map["px"] = page
                map["ps"] = 20
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiClient(2).getService().getRingList(map)
                // Stops whichever indicator started this load: refresh for page 0, load-more
                // otherwise.
                if (page == 0)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                else
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                response.data?.let { list ->
                    if (list.size < 10)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    else
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    if (page == 0) {
                        // The response list itself becomes dataList, so later pages are added to
                        // that object.
                        dataList = list as MutableList<RingResponse.Data>
                        adapter?.setNewData(dataList)
                    } else {
                        dataList.addAll(list)
                        adapter?.setList(dataList)
                    }
                    // Registered again after every successful load; the callbacks read dataList
                    // and selectedIndex when a row is tapped, so they always see the current list.
                    adapter?.setOnItemListener(object : RingListAdapter.OnItemListener {
                        override fun onPlayClick(position: Int) {
                            // A tap on a row ends the ring options' hold on pausing.
                            keepPlaying = false
                            // Tapping the playing row pauses it. Otherwise, for example with row 2
                            // playing and a tap on row 5: row 2's flag is cleared, selectedIndex
                            // becomes 5, row 5 is flagged and its audiourl starts preparing.
                            if (position == selectedIndex && isPlaying()) {
                                pausePlayback()
                                dataList[position].isPlaying = false
                            } else {
                                if (selectedIndex >= 0 && selectedIndex < dataList.size)
                                    dataList[selectedIndex].isPlaying = false
                                selectedIndex = position
                                dataList[position].isPlaying = true
                                playUrl(dataList[position].audiourl)
                            }
                            adapter?.notifyDataSetChanged()
                        }

                        override fun onSetClick(position: Int) {
                            // Set before the dialog opens, so a pause caused by it or by a screen
                            // it opens does not stop the preview.
                            keepPlaying = true
                            showRingOptions(dataList[position])
                        }
                    })
                }
            } catch (exception: Exception) {
                if (page == 0)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                else
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                // Timeout, SSL handshake and other I/O failures switch to the no-network panel, whose
                // retry asks for the same page; other exceptions leave the current list on screen,
                // and a failed load-more page is asked for again by the next load-more.
                if (exception is TimeoutException || exception is SSLHandshakeException || exception is IOException) {
                    // 网络请求超时或SSL握手失败
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                } else if (page > 0) {
                    page--
                }
            }
        }
    }

    private fun loadColumns() {
        // Uses the same request fields as loadRingList, but always asks for page 0 of a fixed
        // column id; dataJob keeps the handle for onDestroy.
        dataJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = HashMap<String, Any>()
                map["a"] = SpUtils.getString("callshow_key")
                map["id"] = "324821"
                map["px"] = 0
                map["ps"] = 20
                map["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiClient(2).getService().getColumns(map)
                val arrayList = ArrayList<ColumnResponse.DataDTO.ColsDTO>()
                // The column list is fetched again on every refresh and every load-more, because
                // each one goes through loadWhenConnected -> loadColumns; loadRingList runs only once
                // the columns have arrived.
                response.data?.cols?.let { list ->
                    list.onEach { col ->
                        if (col.name != "轮播图") {
                            arrayList.add(col)
                        }
                    }
                    cols = arrayList
                    // The title picks a column by its fixed position and overrides the subid
                    // extra. get(n) on a list shorter than n+1 throws, for which the catch below
                    // shows the no-network panel, and no list request is made. Titles not listed
                    // keep the extra's value.
                    when(title){
                        "近期热门BGM" -> {
                            subId = cols?.get(0)?.id
                        }
                        "时下流行歌曲" -> {
                            subId = cols?.get(1)?.id
                        }
                        "抖音收藏热歌" -> {
                            subId = cols?.get(2)?.id
                        }
                        "音综封神现场" -> {
                            subId = cols?.get(3)?.id
                        }
                        "华语老歌精选" -> {
                            subId = cols?.get(4)?.id
                        }
                        "我们的怀旧时光" -> {
                            subId = cols?.get(5)?.id
                        }
                        "超人气歌曲合集" -> {
                            subId = cols?.get(6)?.id
                        }
                        "惊艳的旋律" -> {
                            subId = cols?.get(7)?.id
                        }
                        "盘点那些开口跪" -> {
                            subId = cols?.get(8)?.id
                        }
                        "好听到爆的粤语歌" -> {
                            subId = cols?.get(9)?.id
                        }
                        "年度火热歌曲" -> {
                            subId = cols?.get(10)?.id
                        }
                        "唤醒记忆的篇章" -> {
                            subId = cols?.get(11)?.id
                        }
                        "经典情歌合集" -> {
                            subId = cols?.get(12)?.id
                        }
                        "热门影视主题曲" -> {
                            subId = cols?.get(13)?.id
                        }

                    }
                    // Reached only when the response has data and cols; otherwise no list request
                    // follows.
                    loadRingList()
                }
            } catch (exception: Exception) {
                // The spinner of the pull that started this load is stopped too.
                if (page == 0)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                else
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                // IndexOutOfBoundsException is grouped with the network errors so that a title
                // mapping beyond the column count shows the no-network panel; any other exception
                // only stops the indicator.
                if (exception is TimeoutException || exception is SSLHandshakeException || exception is IOException || exception is IndexOutOfBoundsException) {
                    // 网络请求超时或SSL握手失败
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * The parameter is nullable with a default of false and is unwrapped with !!, so callers pass
     * true or nothing. When connected, the list is shown, the panel is hidden and loadColumns
     * runs; when offline, the panel is shown.
     */
    private fun loadWhenConnected(isClick:Boolean?=false) {
        if (NetworkUtils.isConnected()){
            //有网络
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            loadColumns()
        }else{
            //无网络
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            if (isClick!!)
                Toast.makeText(this,"请检查网络是否连接!",Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPause() {
        super.onPause()
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst1", true)
        if (isPlaying() && !keepPlaying) {
            pausePlayback()
            // Calls onCompletion directly so the playing icon is cleared the same way as when a
            // track ends. Skipped while keepPlaying is true, which onSetClick sets before the ring
            // options dialog opens.
            onCompletion(mediaPlayer)
        }
    }

    /**
     * Shown by onActivityResult when write-settings access is still not granted on return from the
     * system screen.
     */
    private fun showPermissionDialog() {
        SettingResultDialog(this, 1).apply {
            setConfirmListener(object : SettingResultDialog.ConfirmListener {
                override fun onConfirm() {
                }
            })
        }.show()
    }

    /**
     * Starts playback once the source is ready and clears isPreparing, so pausePlayback can act on
     * this track again.
     */
    private val preparedListener = MediaPlayer.OnPreparedListener { _ ->
        isPreparing = false
        mediaPlayer?.start()
    }
    /**
     * Clears only the row's flag and keeps selectedIndex; a later tap on the same row then takes
     * the play branch, because isPlaying() is false.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        // 播放完成后更新图标 (a refresh may have left the index past a shorter list)
        if (selectedIndex >= 0 && selectedIndex < dataList.size)
            dataList[selectedIndex].isPlaying = false
        adapter?.notifyDataSetChanged()
    }

    /**
     * False when the player is null, so it is also false after onDestroy.
     */
    fun isPlaying() = mediaPlayer?.isPlaying == true

    /**
     * reset lets the one player switch tracks from any state. prepareAsync returns at once, and
     * preparedListener starts playback later. An IOException from setDataSource is only printed,
     * and the row keeps its playing flag.
     */
    private fun playUrl(url: String?) {
        try {
            mediaPlayer?.apply {
                reset()
                setDataSource(url)
                prepareAsync()
                isPreparing = true
                setOnPreparedListener(preparedListener)
                setOnCompletionListener(this@RingtoneListActivity)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun pausePlayback() {
        // Pauses only when no prepare is pending and the player reports playing; while isPreparing
        // is true, isPreparePending() is true and this call does nothing.
        takeIf { !isPreparePending() && isPlaying() }?.mediaPlayer?.pause()
    }

    /**
     * currentData is set before the dialog opens because the later download and permission
     * callbacks read it rather than the data parameter. The call-ring and ringtone actions run the
     * same permission check, and their Boolean only chooses which path field downloadAudio fills.
     */
    fun showRingOptions(data: RingResponse.Data){
        currentData = data
        val dialog = SettingsDialog(this,data)
        dialog.setListener(object : SettingsDialog.SettingsListener {
            override fun onDownloadClick() {
                CacheManager.download(data.audiourl, DownloadListener(false, this@RingtoneListActivity))
            }

            override fun onCallSettingClick() {
                checkPermisssion("ring3", true, 1) {
                    downloadAudio(true)
                }
            }

            override fun onRingtoneClick() {
                checkPermisssion("ring3", true, 1) {
                    downloadAudio(false)
                }
            }

        })
        dialog.show()
    }

    /**
     * Sends currentData's url, title and singer; the result dialog opens only from the success
     * callback.
     */
    private fun setRingtone() {
        RingtoneSetter.setRingtone(
            this,
            currentData?.audiourl,
            currentData?.title,
            currentData?.singer,
            object : RingtoneSetter.OnRingtoneSetListener {
                override fun onRingtoneSet() {
                    // 设置成功的处理逻辑
                    showSetCallRingDialog()
                }
            }
        )
    }

    /**
     * On confirm, stores the cache path that CacheManager gives for currentData's url under
     * "CallShowRing"; this dialog is shown after both the ringtone and the call-ring action.
     */
    private fun showSetCallRingDialog() {
        val dialog = SettingResultDialog(this)
        dialog.setConfirmListener(object : SettingResultDialog.ConfirmListener {
            override fun onConfirm() {
                SpUtils.put("CallShowRing", CacheManager.getRingPath(currentData?.audiourl))
            }

        })
        dialog.show()
    }

    /**
     * Below Android 6.0 neither branch runs, so nothing is set and no dialog appears. When access
     * is missing, the system write-settings screen opens, and the flow continues in
     * onActivityResult.
     */
    private fun requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this@RingtoneListActivity)) {
                setRingtone()
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                    // The "package:" URI points the settings screen at this app's own entry.
                    data = Uri.parse("package:" + packageName)
                }
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS)
            }
        }
    }

    /**
     * Only reached after requestWriteSettings has launched the screen on API 23 or later. The
     * result code is ignored and the permission is checked again directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Settings.System.canWrite(this)) {
                setRingtone()
            } else {
                showPermissionDialog()
            }
        }
    }

    override fun onDestroy() {
        // Cancelling the jobs stops callbacks that touch views after the activity is destroyed.
        // The MediaPlayer is released too.
        dataJob?.run { cancel() }
        listJob?.run { cancel() }
        // The player is released before super.onDestroy and set to null, so later isPlaying() and
        // isPreparePending() calls return false.
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    /**
     * The callback stores the file path on currentData, not on the row that was current when the
     * download started, and then moves on through checkWriteSettings.
     */
    fun downloadAudio(isCall: Boolean){
        CacheManager.download(currentData?.audiourl, object : CacheManager.DownloadCallback {
            override fun onFileDownloaded(filePath: String) {
                if (isCall)
                    currentData?.path_call = filePath
                else
                    currentData?.path_settings = filePath
                checkWriteSettings()
            }
        })
    }

    /**
     * Sends the permission step through UiHandler.runOnUi, because downloadAudio's callback and
     * callCheckWriteSettings can reach it from outside the UI flow.
     */
    private fun checkWriteSettings() {
        UiHandler.runOnUi {
            requestWriteSettings()
        }
    }

    /**
     * True only between playUrl and the prepared callback while a player exists; pausePlayback
     * uses it to skip pausing a track that is still loading.
     */
    fun isPreparePending() = mediaPlayer != null && isPreparing

    companion object {
        // Reads and steps that the screen's helper classes call with the screen.
        fun callCheckWriteSettings(owner: RingtoneListActivity) = owner.checkWriteSettings()
        /**
         * Gives outside callers access to the private playUrl, with the same reset-and-prepare
         * behaviour.
         */
        fun callPlayUrl(owner: RingtoneListActivity, url: String?) = owner.playUrl(url)
    }

}

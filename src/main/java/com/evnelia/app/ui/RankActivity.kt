/*
 * Loads four rings ranks at once, three rings each, into four lists that share one MediaPlayer.
 * Row taps go to per-list listener objects that are given this activity, and the public play,
 * pause and options methods are open to them. onCompletion clears the playing flags and redraws
 * the lists. Opening a ring's options stores that ring in currentData for the later download and
 * ringtone steps. Setting the ringtone waits for write-settings permission, which may come back
 * through onActivityResult.
 */
package com.evnelia.app.ui

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search.history.NetworkUtils
import app.dialog.SettingResultDialog
import app.dialog.SettingsDialog
import app.common.checkPermisssion
import app.net.api.ApiClient
import app.ringtone.RingtoneSetter
import app.search.history.SpUtils
import com.app.ui.base.BaseActivity
import com.mellelix.adapter.RingListAdapter
import com.quararo.ringtone.ui.DownloadCallback
import com.quararo.ringtone.ui.LxItemListener
import com.quararo.ringtone.ui.NewItemListener
import com.quararo.ringtone.ui.OpenHotRankAction
import com.quararo.ringtone.ui.PlayAudioOffAction
import com.quararo.ringtone.ui.PlayAudioOnAction
import com.ringdata.model.RingResponse
import com.xy.callshow.variety.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.download.core.CacheManager
import java.io.IOException
import java.util.UUID

/**
 * The rank screen: four short lists (hot, rising, new, popular) of rings. One preview plays at a
 * time across the lists; each list's "more" opens its full list, a ring's options download it and
 * set it as ringtone or call ring.
 */
class RankActivity : BaseActivity(), MediaPlayer.OnCompletionListener {

    // Column ids of the four ranks on the content API.
    var hotCategoryId = "317137"
    var dyCategoryId = "310301"
    var newCategoryId = "315497"
    var lxCategoryId = "317133"

    /**
     * Each list is replaced, not appended to, when its rank arrives.
     */
    var hotList: MutableList<RingResponse.Data> = mutableListOf()
    var dyList: MutableList<RingResponse.Data> = mutableListOf()
    var newList: MutableList<RingResponse.Data> = mutableListOf()
    var lxList: MutableList<RingResponse.Data> = mutableListOf()

    var hotAdapter: RingListAdapter? = null
    var dyAdapter: RingListAdapter? = null
    var newAdapter: RingListAdapter? = null
    var lxAdapter: RingListAdapter? = null

    var hotIndex = -1
    var dyIndex = -1
    var newIndex = -1
    var lxIndex = -1

    // The list that played last: 2 hot, 3 rising, 4 new, 5 popular.
    var currentTab = 0

    // Set while a ring's options run (they may leave for the settings screen), so that pausing
    // the screen then keeps the preview; a tap on a row clears it.
    var keepPlaying = false

    /**
     * One player serves all four lists, so starting any preview resets what played before.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * True from prepareAsync until the prepared callback starts playback.
     */
    private var preparing = false
    /**
     * The ring whose options opened last; the download, ringtone and call-ring steps all read it,
     * so showRingOptions must run first.
     */
    private var currentData: RingResponse.Data? = null
    private val writeSettingsRequestCode = 10010

    override fun getLayoutId(): Int = R.layout.activity_rank

    override fun initView(savedInstanceState: Bundle?) {
        // Created before the listeners are attached, so any tap can play at once.
        mediaPlayer = MediaPlayer()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        hotAdapter = initList(R.id.rcv_rank_hot)
        dyAdapter = initList(R.id.rcv_rank_rise)
        newAdapter = initList(R.id.rcv_rank_new)
        lxAdapter = initList(R.id.rcv_rank_pop)
        hotAdapter?.listener = HotItemListener(this)
        dyAdapter?.listener = DyItemListener(this)
        newAdapter?.listener = NewItemListener(this)
        lxAdapter?.listener = LxItemListener(this)
        // Each "more" action is an object invoked as a function and is given this activity.
        val hotMore = OpenHotRankAction(this)
        findViewById<TextView>(R.id.tv_rank_hot_more).setOnClickListener { hotMore() }
        val riseMore = RiseRankOpener(this)
        findViewById<TextView>(R.id.tv_rank_rise_more).setOnClickListener { riseMore() }
        val newMore = NewRankOpener(this)
        findViewById<TextView>(R.id.tv_rank_new_more).setOnClickListener { newMore() }
        val popMore = PopRankOpener(this)
        findViewById<TextView>(R.id.tv_rank_pop_more).setOnClickListener { popMore() }
        // Retries the whole load, including the network check.
        findViewById<TextView>(R.id.tv_try_again).setOnClickListener { loadData() }
    }

    private fun initList(id: Int): RingListAdapter {
        val recyclerView = findViewById<RecyclerView>(id)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The lists sit inside the sv_rank scroll view, which does the scrolling for all of them.
        recyclerView.isNestedScrollingEnabled = false
        val adapter = RingListAdapter(this)
        recyclerView.adapter = adapter
        return adapter
    }

    override fun loadData() {
        // When offline, only the no-network view shows and nothing is requested; the lists keep
        // what they had.
        if (!NetworkUtils.isConnected()) {
            findViewById<NestedScrollView>(R.id.sv_rank).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
            return
        }
        findViewById<NestedScrollView>(R.id.sv_rank).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
        // The four requests run at once and may finish in any order; each one replaces only its
        // own list and adapter data.
        loadRank(hotCategoryId) { hotList = it; hotAdapter?.setNewData(it) }
        loadRank(dyCategoryId) { dyList = it; dyAdapter?.setNewData(it) }
        loadRank(newCategoryId) { newList = it; newAdapter?.setNewData(it) }
        loadRank(lxCategoryId) { lxList = it; lxAdapter?.setNewData(it) }
    }

    /** The first three rings of one rank. */
    private fun loadRank(id: String, show: (MutableList<RingResponse.Data>) -> Unit) {
        // Each request gets a new main-thread scope that is not tied to this activity; the
        // isFinishing check keeps a late answer off a closing screen.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val params = HashMap<String, Any>()
                params["a"] = SpUtils.getString("callshow_key")
                params["id"] = id
                params["px"] = 0
                params["ps"] = 3
                // A random UUID with its dashes removed (32 hex characters), so each request
                // carries a new value.
                params["tc"] = UUID.randomUUID().toString().replace("-", "")
                val response = ApiClient(2).getService().getRingList(params)
                // A null data field becomes an empty list, which clears that rank.
                if (!isFinishing) show(response.data.orEmpty().toMutableList())
            } catch (e: Exception) {
                // A failed request leaves that rank as it was.
                e.printStackTrace()
            }
        }
    }

    /**
     * False when there is no player, for example after onDestroy.
     */
    fun isAudioPlaying() = mediaPlayer?.isPlaying == true

    fun pauseAudio() {
        // A pending prepare cannot be paused.
        if (!preparing && isAudioPlaying()) mediaPlayer?.pause()
    }

    fun playAudioUrl(url: String?) {
        try {
            mediaPlayer?.apply {
                // reset returns the player to the idle state, the only state in which
                // setDataSource is accepted, whatever it was doing before.
                reset()
                setDataSource(url)
                setOnPreparedListener {
                    preparing = false
                    it.start()
                }
                setOnCompletionListener(this@RankActivity)
                // Set before prepareAsync, so a pauseAudio call in between leaves the pending
                // preparation alone.
                preparing = true
                prepareAsync()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        // Picks the list that played last; 0, 5 and any other value fall to lxList. For example, a
        // currentTab of 3 clears the flags in dyList.
        val list = when (currentTab) {
            2 -> hotList
            3 -> dyList
            4 -> newList
            else -> lxList
        }
        list.forEach { it.playing = false }
        // All four lists are redrawn, whichever one was cleared.
        hotAdapter?.notifyDataSetChanged()
        dyAdapter?.notifyDataSetChanged()
        newAdapter?.notifyDataSetChanged()
        lxAdapter?.notifyDataSetChanged()
    }

    /** Options of one ring: set as call ring, set as ringtone (both download first), download. */
    fun showRingOptions(bean: RingResponse.Data) {
        // Keeps onPause from stopping the preview while the dialog, or a screen it opens, covers
        // this one.
        keepPlaying = true
        currentData = bean
        val dialog = SettingsDialog(this, bean)
        dialog.setListener(object : SettingsDialog.SettingsListener {
            override fun onCallSettingClick() {
                // Setting as call ring and setting as ringtone pass the same action; only download
                // passes PlayAudioOffAction.
                checkPermisssion("ring3", true, 1, PlayAudioOnAction(this@RankActivity))
            }

            override fun onRingtoneClick() {
                checkPermisssion("ring3", true, 1, PlayAudioOnAction(this@RankActivity))
            }

            override fun onDownloadClick() {
                checkPermisssion("ring3", true, 1, PlayAudioOffAction(this@RankActivity))
            }
        })
        dialog.show()
    }

    /** Downloads the chosen ring; with [setAfter] the ringtone is set once it is there. */
    fun downloadRing(setAfter: Boolean) {
        // Acts on currentData; if no options were opened, the URL passed is null.
        CacheManager.download(currentData?.audiourl, DownloadCallback(setAfter, this))
    }

    /** Sets the downloaded ring once writing the system settings is allowed. */
    fun requestWriteSettings() {
        // Without the permission, the system's write-settings screen opens for this package, and
        // onActivityResult picks up again when it returns.
        if (Settings.System.canWrite(this)) {
            setRingtone()
        } else {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, writeSettingsRequestCode)
        }
    }

    private fun setRingtone() {
        // The call-ring prompt appears only after the setter reports success.
        RingtoneSetter.setRingtone(this, currentData?.audiourl, currentData?.title, currentData?.singer,
            object : RingtoneSetter.OnRingtoneSetListener {
                override fun onRingtoneSet() {
                    showSetCallRingDialog()
                }
            })
    }

    private fun showSetCallRingDialog() {
        val dialog = SettingResultDialog(this)
        dialog.setConfirmListener(object : SettingResultDialog.ConfirmListener {
            override fun onConfirm() {
                // Only confirming stores the ring's local path under "CallShowRing".
                SpUtils.put("CallShowRing", CacheManager.toPath(currentData?.audiourl))
            }
        })
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored; the permission is checked again directly.
        if (requestCode == writeSettingsRequestCode) {
            if (Settings.System.canWrite(this)) {
                setRingtone()
            } else {
                // Still denied: a SettingResultDialog with second argument 1 is shown, and
                // confirming it does nothing more.
                val dialog = SettingResultDialog(this, 1)
                dialog.setConfirmListener(EmptyConfirmListener())
                dialog.show()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // When showRingOptions has set keepPlaying, the preview survives the pause. Otherwise it
        // pauses, and the flags are cleared as if it had finished.
        if (isAudioPlaying() && !keepPlaying) {
            pauseAudio()
            onCompletion(mediaPlayer)
        }
    }

    override fun onDestroy() {
        // Nulling after release turns later play and pause calls into no-ops.
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }
}

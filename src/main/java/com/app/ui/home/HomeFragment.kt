/*
 * Shows a horizontal strip of columns and a two-column grid of videos for the selected column,
 * with pull-to-refresh and paging. Loading starts in refreshData, which takes the app key from
 * preferences or from KeyInfro. loadColumns then fetches the columns, selects the first one and
 * calls loadVideos. Column clicks, refresh and load-more change subId and page, then go through
 * updateNetworkState back to loadVideos. Both coroutine jobs run on the main thread and share
 * page, subId, videoList and columns with the click handlers. onDestroyView cancels the jobs and
 * undoes the EventBus registration made in initView.
 */
package com.app.ui.home

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.base.BaseFragment
import com.telderix.video.activity.VideoDetailActivity
import com.ui.adapter.ColumnAdapter
import com.telvetia.cbvnfg.CallVideoAdapter
import com.data.bean.ColumnResponse
import com.data.bean.MessageEvent
import com.data.bean.VideoListResponse
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.xy.callshow.variety.R
import app.common.attachView
import app.common.requestStoragePermission
import lib.download.core.CacheManager
import app.search.history.DebugLog
import app.search.history.NetworkUtils
import app.search.history.ClickUtils
import app.search.history.SpUtils
import app.search.history.StringUtils
import app.search.history.TopBarHelper
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment:BaseFragment(){
    /**
     * Id of the selected column. It stays null until loadColumns picks one, and every video
     * request sends it as id.
     */
    private var subId : String?=null
    private var appKey:String?=null
    private var videoAdapter: CallVideoAdapter?=null
    private var videoList:MutableList<VideoListResponse.DataDTO> = mutableListOf()
    private var columnAdapter:ColumnAdapter?=null
    private var columns:MutableList<ColumnResponse.DataDTO.ColsDTO> = mutableListOf()
    /**
     * Page number sent as px. The value 4 marks the first page, so each page==4 check means the
     * grid is replaced rather than appended. Two load-mores after a refresh send px=6.
     */
    private var page = 4

    /**
     * Each job runs in its own CoroutineScope on the main dispatcher, not tied to the fragment, so
     * these references are the only way to stop them.
     */
    private var columnsJob: Job? = null
    private var videosJob: Job? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        // Set to true each time the view is built, so the next onResume attaches the view into
        // fl_a_container once.
        SpUtils.put("isFirst1",true)
        columns.clear()
        // Paired with the unregister in onDestroyView, because EventBus throws when the same
        // subscriber registers twice.
        EventBus.getDefault().register(this)
        TopBarHelper.bind(requireActivity(), requireView().findViewById(R.id.rl_home_top))
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.HORIZONTAL, false)
        columnAdapter = ColumnAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_sub).adapter = columnAdapter
        requireView().findViewById<RecyclerView>(R.id.rcv_video).layoutManager = GridLayoutManager(requireContext(),2, GridLayoutManager.VERTICAL, false)
        videoAdapter = CallVideoAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_video).adapter = videoAdapter
        ClickUtils.bind(requireView().findViewById(R.id.tv_try_again), object : ClickUtils.OnRetryListener {
            override fun onRetry() {
                refreshData(true)
            }
        })
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A refresh restarts at the first page, so loadVideos replaces the list.
                    page = 4
                    updateNetworkState()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    requireActivity().requestStoragePermission()
                    // Once page is no longer 4, loadVideos appends the next page instead of
                    // replacing the grid.
                    page++
                    updateNetworkState()
                }


            })
        }

    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // Cancelling stops coroutines that would otherwise call requireView after the view is
        // gone, which throws.
        columnsJob?.cancel()
        videosJob?.cancel()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        // Only this message redraws the grid, and the list data itself is not reloaded.
        if(event.message=="setCallPhone")
        {
            DebugLog.log("update list " +event.message)
            videoAdapter?.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        if(SpUtils.getBoolean("isFirst1")) {
            SpUtils.put("isFirst1",false)
            requireActivity().attachView(requireView().findViewById<FrameLayout>(R.id.fl_a_container))
        }
    }

    override fun loadData() {
        refreshData()
    }

    /**
     * Refresh, load-more and column clicks all use this. It reloads only the videos and keeps the
     * key and columns already loaded.
     */
    private fun updateNetworkState() {
        if (NetworkUtils.isConnected()) {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.GONE
            loadVideos()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility = View.VISIBLE
        }
    }

    private fun loadColumns() {
        columnsJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                var params: MutableMap<String, Any> = HashMap()
                params["a"] = appKey ?: ""
                params["id"] = "318633"
                params["px"] = 0
                params["ps"] = 20
                // tc is a fresh UUID with its four dashes removed, a 32-character hex string, so
                // each request carries a different value.
                params["tc"] = UUID.randomUUID().toString().replace("-","")
                var response = CacheManager(2).api().getColumns(params)
                response.data?.cols?.also { cols ->
                    // Column 318629 only groups sub-columns; those are listed after the other columns
                    val otherCols = cols.filter { it.id != "318629" }
                    val groupCols = cols.filter { it.id == "318629" }
                    // Assumes the grouping column is present. If it is missing, groupCols[0] throws and
                    // the catch shows the no-network view.
                    var groupedCols = groupCols[0].cols as List<ColumnResponse.DataDTO.ColsDTO>
                    // Cleared here as well as in initView, so a retry does not add the columns a
                    // second time.
                    columns.clear()
                    columns.addAll(otherCols)
                    groupedCols.forEach { col ->
                        if (col.name == "美女"){
                            groupedCols += col
                        }
                    }
                    columns.addAll(groupedCols)
                    // If both lists are empty, columns[0] throws IndexOutOfBoundsException and the
                    // catch shows the no-network view.
                    columns[0].selected = true
                    subId = columns[0].id
                    DebugLog.log("subid ${columns[0].id}")
                    columnAdapter?.setNewData(columns)
                    loadVideos()
                    // The listener reads columns and subId at click time, so it follows any later
                    // reload of the columns.
                    columnAdapter?.setOnItemClickListener { _, _, position ->
                        requireActivity().requestStoragePermission()
                        subId = columns[position].id
                        // Every column whose id matches the clicked one is marked selected and all
                        // others are cleared before the adapter redraws.
                        columns.forEach {
                            it.selected = it.id == subId
                        }
                        DebugLog.log("subid click $subId")
                        // Going back to the first page makes loadVideos replace the grid with the
                        // new column's videos.
                        page = 4
                        // Ends any load-more spinner still running for the previous column.
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                        updateNetworkState()
                        columnAdapter?.notifyDataSetChanged()
                    }
                }

            } catch (e: Exception) {
                // Timeouts, SSL handshake and other I/O failures, and a missing grouping column,
                // switch to the no-network view. Other errors leave the current screen as it is.
                if (e is TimeoutException || e is SSLHandshakeException || e is IOException || e is IndexOutOfBoundsException) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility=View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility=View.VISIBLE
                }
            }
        }
    }

    private fun loadVideos() {
        // A request still running for another column or page is cancelled, so it cannot finish last.
        videosJob?.cancel()
        videosJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                var params: MutableMap<String, Any> = HashMap()
                params["a"] = appKey ?: ""
                // If subId is still null, the !! throws inside the try. The catch then only ends
                // the spinner, because that exception is not one of the network types.
                params["id"] = subId!!
                params["px"] = page
                params["ps"] = 10
                params["tc"] = UUID.randomUUID().toString().replace("-","")
                var response = CacheManager(2).api().getVideoList(params)
                var refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                // The spinners stop before the null check, so a response without data does not
                // leave them running.
                if(page==4)
                    refreshLayout?.finishRefresh()
                else
                    refreshLayout?.finishLoadMore()
                if(response.data == null) return@launch
                when{
                    // A page shorter than the page size of 10 is taken as the last one. For
                    // example, 7 items disable load-more, while 10 keep it on.
                    response.data!!.size <10 -> {
                        refreshLayout?.setEnableLoadMore(false)

                    }
                    else -> {
                        refreshLayout?.setEnableLoadMore(true)
                    }
                }
                if(page==4) {
                    // The response list itself becomes videoList, so later pages are appended to
                    // that same list.
                    videoList = response.data as MutableList<VideoListResponse.DataDTO>
                    videoAdapter?.setNewData(videoList)
                    // Scrolls back to the top after a refresh or a column change.
                    requireView().findViewById<RecyclerView>(R.id.rcv_video).scrollToPosition(0)
                }
                else{
                    videoList.addAll(response.data as MutableList<VideoListResponse.DataDTO>)
                    videoAdapter?.setList(videoList)
                }
                // The click handler reads videoList and page when it is clicked, so the detail
                // screen gets a copy of the list as it was extended by the latest load; the detail
                // appends its own pages to that copy, not to the grid's list.
                videoAdapter!!.setOnItemClickListener { _, _, position ->
                    VideoDetailActivity.start(activity!!, videoList.toMutableList(), position, subId, page)

                }

            } catch (e: Exception) {
                // A failure ends the same spinner the request started, chosen by the same page==4
                // test.
                var refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                if(page==4)
                    refreshLayout?.finishRefresh()
                else
                    refreshLayout?.finishLoadMore()
                if (e is TimeoutException || e is SSLHandshakeException || e is IOException) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility=View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility=View.VISIBLE
                }
            }
        }
    }
    private fun fetchAppKey() {
        // The callback stores the key for later runs of refreshData and only then loads the
        // columns, because the column request sends the key as a.
        KeyInfro.getAcccount("YOUR_ACCOUNT_ID", false, "YOUR_ACCOUNT_KEY", object : AccountCallBack() {
            override fun callshowInfro(key: String?) {
                appKey = key
                SpUtils.put("callshow_key", key)
                loadColumns()
            }
        })
    }

    /**
     * Only the retry button passes true, so the toast appears when a retry finds no network, not
     * on the first load.
     */
    private fun refreshData(isShowTips: Boolean? = false){
        if(NetworkUtils.isConnected()){
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility=View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility=View.GONE
            // A stored key skips the KeyInfro call, while an empty one makes fetchAppKey get it
            // first.
            appKey = SpUtils.get("callshow_key")
            if (StringUtils.isEmpty(appKey)) {
                fetchAppKey()
            } else {
                loadColumns()
            }
        }else {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.visibility=View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_no_network).visibility=View.VISIBLE
            if(isShowTips!!)
                Toast.makeText(activity, "请检查网络是否连接!", Toast.LENGTH_SHORT).show()
        }
    }


}

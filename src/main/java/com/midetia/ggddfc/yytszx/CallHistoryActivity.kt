/*
 * Shows the stored video history as a two-column grid, newest entry first, and lets the user
 * select entries and delete them. loadData calls updateEditVisibility, which calls loadHistory;
 * loadHistory copies VideoHistoryStore into historyList, and HistoryAdapter shares that same list.
 * The edit button works in two stages: the first tap puts the adapter into selection mode, and
 * each later tap opens a confirm dialog. On confirm, deleteSelected collects the selected ids and
 * removeByIds removes them from the store, then the screen reloads. Deleting the current call
 * video clears the "CallPhoneVideo" preference and posts "setCallPhone", which onEvent answers by
 * redrawing the list.
 */
package com.midetia.ggddfc.yytszx

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telvetia.cbvnfg.HistoryAdapter
import com.telderix.video.activity.VideoDetailActivity
import com.app.ui.base.BaseActivity
import com.data.bean.MessageEvent
import com.data.bean.VideoListResponse
import com.xy.callshow.variety.R

import app.dialog.DeleteConfirmDialog
import app.search.history.DebugLog
import app.search.history.SpUtils
import app.search.history.TopBarHelper
import app.search.history.VideoHistoryStore

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallHistoryActivity : BaseActivity() {
    /**
     * HistoryAdapter holds this same list, so loadHistory refills it in place rather than
     * replacing it; each item's isSelected flag decides what gets deleted.
     */
    private var historyList: MutableList<VideoListResponse.DataDTO> = java.util.ArrayList()
    /**
     * True until the edit button is first tapped. onEditClick sets it to false and nothing here
     * sets it back, and resetEditState passes that false value to the adapter's setEditMode.
     */
    private var isEditMode = true
    private var historyAdapter: HistoryAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_history_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst4", true)
        // Paired with the unregister in onDestroy, so this activity only receives MessageEvent while
        // it exists.
        EventBus.getDefault().register(this)
        TopBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_call_history_top))
        TopBarHelper.setStatusBar(this, true)
        findViewById<RecyclerView>(R.id.rcv_call_history).layoutManager =
            GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v ->
            onBackClick(v)
        }
        findViewById<TextView>(R.id.tv_edit).setOnClickListener { v ->
            onEditClick(v)
        }
    }

    fun onBackClick(view: View?){
        finish()
    }
    fun onEditClick(view: View?){
        // First tap enters selection mode, later taps ask to delete the selection
        if(isEditMode){
            isEditMode = false
            resetEditState()
        }else{
            showDeleteDialog()
        }
    }

    fun notifyListChanged(){
        // Rebinds every row without changing the item count, so each visible row picks up the new
        // edit-mode state.
        historyAdapter?.notifyItemRangeChanged(0,historyList.size)
    }

    private fun setAdapterEditMode(isEditMode: Boolean) {
        historyAdapter?.setEditMode(isEditMode)
    }

    fun resetEditState(){
        // The delete button stays disabled until onItemChecked finds at least one selected item.
        findViewById<TextView>(R.id.tv_edit).isEnabled = false
        findViewById<TextView>(R.id.tv_edit).text = "删除"
        setAdapterEditMode(isEditMode)
        notifyListChanged()
    }

    private fun showDeleteDialog() {
        val dialog = DeleteConfirmDialog((this@CallHistoryActivity))
        dialog.setOnConfirmListener(object : DeleteConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                deleteSelected()
            }
        })
        dialog.show()
    }

    private fun updateEditVisibility(){
        // Checks the store rather than historyList, so the button hides as soon as the last entry
        // has been deleted.
        if(VideoHistoryStore.getAll().size <= 0){
            findViewById<TextView>(R.id.tv_edit).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_edit).visibility = View.VISIBLE
        }
        loadHistory()
    }

    private fun loadHistory() {
        // Clearing first keeps repeated loads from duplicating entries in the shared list.
        historyList.clear()
        var storedList = VideoHistoryStore.getAll()
        if(storedList.size <= 0){
            findViewById<RecyclerView>(R.id.rcv_call_history).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_no_video).visibility = View.VISIBLE
            // When the store is empty, this returns before any adapter setup or listener
            // registration.
            return
        }
        // Reverses the store's order, so the entry stored last is shown first.
        storedList.reverse()
        historyList.addAll(storedList)
        // The adapter is created only once; after that, a notify is enough because it already
        // holds historyList.
        if(historyAdapter == null){
            historyAdapter = HistoryAdapter(this@CallHistoryActivity, historyList)
            findViewById<RecyclerView>(R.id.rcv_call_history).adapter = historyAdapter
        }else{
            historyAdapter?.notifyDataSetChanged()
        }
        historyAdapter?.setOnItemCheckListener(object : HistoryAdapter.ItemCheckListener{
            override fun onItemChecked(id: String, itemView: CheckBox?) {
                var historyIds = ""
                Log.e("historyIds", id + "")
                var hasCheck = false
                // hasCheck is true if any item is selected. For example, unchecking the last
                // selected row leaves it false, which disables the delete button.
                for (bean in historyList) {
                    if (bean.isSelected!!) {
                        hasCheck = true
                        if (TextUtils.isEmpty(historyIds)) {
                            historyIds += id
                            Log.e("historyIds111", historyIds)
                        } else {
                            historyIds = historyIds + "," + id
                            Log.e("goodsIds222", historyIds)
                        }
                     }
                }
                findViewById<TextView>(R.id.tv_edit).isEnabled = hasCheck
            }
        })
        historyAdapter?.setOnItemClickListener(object : HistoryAdapter.ItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                this@CallHistoryActivity.onItemClick(view,position)
            }
        })
    }

    fun onItemClick(view: View?,position: Int){
        // Passes the whole displayed list together with the tapped index.
        VideoDetailActivity.Launcher.start((this@CallHistoryActivity), historyList, position)
    }

    private fun deleteSelected() {
        if(historyList.size > 0){
            var historyIds = ""
            // Builds a string with a trailing comma. For example, selected ids a and b give
            // "a,b,". Splitting that yields "a", "b" and "", and the empty piece is skipped in
            // removeByIds.
            for(item in historyList){
                if(item.isSelected!!){
                    historyIds += item.id + ","
                }
            }
            removeByIds(historyIds)
        }
    }

    private fun removeByIds(idsStr: String) {
        // If nothing is selected, nothing is deleted and no reload happens.
        if(!TextUtils.isEmpty(idsStr)){
            val ids = idsStr.split(",")
            for(id in ids){
                if(!TextUtils.isEmpty(id)){
                    findViewById<TextView>(R.id.tv_edit).isEnabled = false
                    // Clear the current call video when its entry is deleted
                    if(id == VideoHistoryStore.parseIds(SpUtils.getString("CallPhoneVideo"))){
                        SpUtils.put("CallPhoneVideo", "")
                        EventBus.getDefault().post(MessageEvent.getInstance("setCallPhone"))
                    }
                    // Each selected id is expected to exist in the store, because a missing one
                    // makes the !! throw.
                    var dto = VideoHistoryStore.findById(id)!!
                    VideoHistoryStore.delete(dto)
                }
            }
            // Refreshes the edit button and reloads the list once, after all deletions are done.
            updateEditVisibility()
        }
    }

    override fun loadData() {
        updateEditVisibility()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        if (event.message == "setCallPhone") {
            DebugLog.log("update list " + event.message)
            // Also runs when this activity posted the event itself, so rows redraw after the call
            // video is cleared.
            historyAdapter?.notifyDataSetChanged()
        }
    }
}

/*
 * Runs after a search. It stores the current keyword in the fragment's history and shows the
 * history in reversed order. Then it switches the fragment to "editText" mode, pauses any playback
 * and refreshes its list. All state is reached through RingFragment's static helpers, and the
 * fragment's view must exist.
 */
package com.midetia.ggddfc.uiigsz

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import com.telderix.ui.fragment.RingFragment
import java.util.Collections

import com.xy.callshow.variety.R

class RefreshSearchHistoryAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        refreshSearchHistory()
    }

    fun refreshSearchHistory() {
        /*添加搜索记录,并刷新*/
        RingFragment.getSearchHistory(fragment)!!.addHistory(RingFragment.getSearchKeyword(fragment)!!)
        val history = RingFragment.getSearchHistory(fragment)!!.loadHistory()
        /*没有搜索记录*/
        if (history.size <= 0) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility =
                View.GONE
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility =
                View.VISIBLE
            // Reversed in place, so a loaded [a, b, c] is shown as [c, b, a].
            Collections.reverse(history)
            
            RingFragment.getHistoryAdapter(fragment)?.setNewData(history)
            RingFragment.getHistoryAdapter(fragment)?.notifyDataSetChanged()
            // The adapter is set on the RecyclerView again on every refresh.
            fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
                .setAdapter(RingFragment.getHistoryAdapter(fragment))
        }

        // The mode is set on both branches, including when the history is empty.
        RingFragment.setMode(fragment,"editText")
        if(RingFragment.checkPlaying(fragment)){
            RingFragment.pauseAudio(fragment)
        }
        RingFragment.refreshList(fragment)
        
    }
}

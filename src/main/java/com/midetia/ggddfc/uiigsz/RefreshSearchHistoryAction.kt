package com.midetia.ggddfc.uiigsz

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.xy.callshow.variety.R

class RefreshSearchHistoryAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        refreshSearchHistory()
    }

    /**
     * Needs the fragment's view to exist, since requireView throws IllegalStateException
     * otherwise. The !! calls fail fast if the history store or keyword is null.
     */
    fun refreshSearchHistory() {
        /*添加搜索记录,并刷新*/
        RingFragment.getSearchHistory(fragment)!!.꽃무늬러러러러(RingFragment.getSearchKeyword(fragment)!!)
        // Read back after the current keyword was added above, so the list includes this search.
        val history = RingFragment.getSearchHistory(fragment)!!.늬무러무무무늬()
        /*没有搜索记录*/
        if (history.size <= 0) {
            // An empty history hides this layout.
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility =
                View.GONE
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility =
                View.VISIBLE
            ubb34ub2acub7ecub7ecuaf43ubb34ubb34.ubb34ubb34ub2acuaf43ub2acub7ecub7ec.ubb34ub2acub2acub7ec.늬늬무무(history)
            
            // Updates the adapter's data in place, then the whole list is redrawn.
            RingFragment.getHistoryAdapter(fragment)?.무꽃러러꽃꽃꽃꽃(history as MutableList<String>)
            RingFragment.getHistoryAdapter(fragment)?.notifyDataSetChanged()
            // Reattaching keeps the RecyclerView bound to the current adapter instance.
            fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls)
                .setAdapter(RingFragment.getHistoryAdapter(fragment))
        }

        // The mode is set before the refresh so that refreshList runs in "editText" mode.
        RingFragment.setMode(fragment,"editText")
        // Playback is paused only when something is playing.
        if(RingFragment.checkPlaying(fragment)){
            RingFragment.pauseAudio(fragment)
        }
        RingFragment.refreshList(fragment)
        
    }
}

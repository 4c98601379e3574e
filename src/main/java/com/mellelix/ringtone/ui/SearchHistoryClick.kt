/*
 * Makes a tapped history word the current search. It copies the word into searchText and the
 * ring_r field, records it in fragment.searchHistory and redraws the history list. It then stops
 * playback and calls updateSearchState. hotWords is a Ref.ObjectRef read at click time, so the
 * handler uses whatever response the holder contains when tapped, not when the handler was built.
 */
package com.mellelix.ringtone.ui

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telderix.bean.HotWordResponse
import com.telderix.ui.fragment.RingFragment
import com.xy.callshow.variety.R
import java.util.Collections
import kotlin.jvm.internal.Ref

/**
 * Click handler for one search-history tag; index picks the word from hotWords's data, which
 * must be non-null and hold that index.
 */
class SearchHistoryClick(
    private val fragment: RingFragment,
    private val hotWords: Ref.ObjectRef<HotWordResponse>,
    private val index: Int
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        fragment.hideKeyboard()
        fragment.searchText = hotWords.element.data!![index]

        fragment.requireView().findViewById<EditText>(R.id.ring_r).setText(
            Editable.Factory.getInstance().newEditable(hotWords.element.data!![index])
        )

        // searchHistory must be non-null here; the !! throws NullPointerException otherwise.
        val searchHistory = fragment.searchHistory!!
        searchHistory.addHistory(hotWords.element.data!![index])
        val list = fragment.searchHistory!!.loadHistory()
        // ll_no_search_history is visible only while the loaded history is non-empty.
        if (list.size <= 0) {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.GONE
        } else {
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_no_search_history).visibility = View.VISIBLE
            // The list is reversed in place, so the loaded order is shown back to front: [a, b, c]
            // is displayed as [c, b, a].
            Collections.reverse(list)
            fragment.historyAdapter?.setNewData(list)
            fragment.historyAdapter?.notifyDataSetChanged()
            // Setting the adapter again binds the history list even if it had no adapter before.
            fragment.requireView().findViewById<RecyclerView>(R.id.re_ring_ssls).adapter = fragment.historyAdapter
        }

        // Switches the page to flow mode and stops any playing audio before updateSearchState reloads
        // the content.
        fragment.mode = "flow"
        if (fragment.checkPlaying()) {
            fragment.pauseAudio()
        }
        fragment.updateSearchState()
    }
}

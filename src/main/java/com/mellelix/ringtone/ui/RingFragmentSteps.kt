package com.mellelix.ringtone.ui

import com.ringdata.model.RingResponse
import com.telderix.ui.fragment.RingFragment

// Reads and steps of RingFragment that its recommend-list and search-history handlers call.

internal fun checkPlaying(f: RingFragment) = f.checkPlaying()

internal fun pauseAudio(f: RingFragment) = f.pauseAudio()

internal fun playAudio(f: RingFragment, url: String?) = f.playAudio(url)

internal fun getPlayType(f: RingFragment) = f.playType

internal fun setPlayType(f: RingFragment, type: Int) { f.playType = type }

internal fun setPlayingIndex(f: RingFragment, index: Int) { f.recommendIndex = index }

internal fun getRecommendList(f: RingFragment) = f.recommendList

internal fun getSearchResultList(f: RingFragment) = f.searchResultList

internal fun getRingList(f: RingFragment) = f.ringList

internal fun showRingOptions(f: RingFragment, bean: RingResponse.Data) = f.showRingOptions(bean)

internal fun refreshPage(f: RingFragment) = f.updateSearchState()

internal fun RingFragment.getSearchAdapter() = searchAdapter

internal fun RingFragment.getHotAdapter() = hotAdapter

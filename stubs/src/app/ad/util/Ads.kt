// Stand-in for the ad SDK calls (not served): no ad is shown, the callback runs at once.
package app.ad.util

import android.app.Activity
import android.view.ViewGroup

fun showBannerAd(activity: Activity, container: ViewGroup) {
}

fun showInterstitialAd(activity: Activity, onClose: () -> Unit) = onClose()

fun showRewardVideoAd(activity: Activity, onReward: () -> Unit) = onReward()

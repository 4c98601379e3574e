// Stand-in for the ad SDK call (not served): no ad is shown in the container.
package app.ad.core

import android.view.ViewGroup

fun showAd(container: ViewGroup) {
}

/*
 * Opens a simple in-app web page for setting a ring, passing the chosen ring's id as the wno query
 * parameter.
 */
package com.midetia.ggddfc.uiigsz

import com.telderix.ui.fragment.RingFragment

import app.web.WebLauncher
import com.ringdata.model.RingResponse

internal class ShareRingLinkAction(private val fragment: RingFragment, private val bean: RingResponse.Data) : () -> Unit {
    override fun invoke() {
        WebLauncher.openSimpleWebPage(
            fragment.requireContext(),
            "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=${bean.id}",
            "设置彩铃"
        )
    }
}

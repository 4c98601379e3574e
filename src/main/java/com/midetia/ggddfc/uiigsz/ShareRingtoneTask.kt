/*
 * Opens an in-app web page titled with a fixed label, passing the chosen ring item's id as a query
 * value.
 */
package com.midetia.ggddfc.uiigsz

import com.ringdata.model.RingResponse

import app.web.WebLauncher

class ShareRingtoneTask(private val owner: RingtoneListActivity, private val bean: RingResponse.Data) : () -> Unit {
    override fun invoke() {
        WebLauncher.openSimpleWebPage(owner, "https://iring.diyring.cc/friend/YOUR_PARTNER_ID?wno=${bean.id}", "设置彩铃")
    }
}

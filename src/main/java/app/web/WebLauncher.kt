/*
 * Starts WebActivity or SimpleWebActivity with url and title extras; only WebActivity also
 * receives the type extra.
 */
package app.web

import android.content.Context
import android.content.Intent

import com.webshell.ui.web.SimpleWebActivity
import com.webshell.ui.web.WebActivity

object WebLauncher {

    /**
     * The context must be non-null, because a null one throws at setClass through !!; type
     * defaults to 0.
     */
    fun openWebPage(context: Context?, url: String?, title: String?, type: Int = 0) {
        val intent = Intent().apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("type", type)
            setClass(context!!, WebActivity::class.java)
        }
        context!!.startActivity(intent)
    }

    fun openSimpleWebPage(context: Context?, url: String?, title: String?) {
        val intent = Intent().apply {
            putExtra("url", url)
            putExtra("title", title)
            setClass(context!!, SimpleWebActivity::class.java)
        }
        context!!.startActivity(intent)
    }
}

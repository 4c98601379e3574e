package app.helpers

import android.graphics.Color
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.common.AgreementPrefs
import app.search.history.ClickHelper
import app.search.history.ClickUtils
import app.search.history.ClickUtils.click
import app.search.history.NetworkUtils
import app.search.history.SpUtils
import app.search.history.SpUtils as AnalyticsHelper
import com.common.util.SpanUtils
import com.core.app.CallShowApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 3: the shared helpers do what their callers rely on. */
@RunWith(RobolectricTestRunner::class)
class SharedHelpersTest {

    @Test
    fun preferenceIsReadBackAfterWrite() {
        assertTrue(RuntimeEnvironment.getApplication() is CallShowApp)
        // Written by one screen under one name, read by another under the other.
        AnalyticsHelper.put("CallPhoneVideo", "/video/1.mp4")
        assertEquals("/video/1.mp4", SpUtils.getString("CallPhoneVideo"))
        SpUtils.put("VideoClick", true)
        assertTrue(AnalyticsHelper.getBoolean("VideoClick"))
        assertFalse(SpUtils.contains("isFirst1"))
        SpUtils.putInt("dustbin_id", 3)
        assertEquals(3, SpUtils.getInt("dustbin_id"))
        assertFalse(AgreementPrefs.isAgreed())
        AgreementPrefs.setAgreed(true)
        assertTrue(AgreementPrefs.isAgreed())
    }

    @Test
    fun isConnectedIsFalseWithoutNetwork() {
        assertTrue(NetworkUtils.isConnected())
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        assertFalse(NetworkUtils.isConnected())
        assertFalse(NetworkUtils.isNetworkAvailable())
    }

    @Test
    fun clickBindersRunTheirBlockOnClick() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        ClickHelper.bind(view) { clicks++ }
        view.performClick()
        view.click { clicks += 10 }
        view.performClick()
        ClickUtils.bind(view, object : ClickUtils.OnRetryListener {
            override fun onRetry() { clicks += 100 }
        })
        view.performClick()
        app.common.util.TopBarHelper.bind(view, object : app.common.util.TopBarHelper.Listener {
            override fun onItemSelect() { clicks += 1000 }
        })
        view.performClick()
        assertEquals(1111, clicks)
    }

    @Test
    fun spansApplyToTheLastAppendedSegment() {
        val textView = TextView(RuntimeEnvironment.getApplication())
        var clicked = false
        SpanUtils.with(textView).append("read ").append("policy")
            .setForegroundColor(Color.RED)
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) { clicked = true }
            })
            .append(" now").create()
        val text = textView.text as Spanned
        assertEquals("read policy now", text.toString())
        val color = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(5, text.getSpanStart(color))
        assertEquals(11, text.getSpanEnd(color))
        text.getSpans(5, 11, ClickableSpan::class.java).single().onClick(textView)
        assertTrue(clicked)
    }
}

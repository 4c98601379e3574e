/*
 * Checks an incoming call from the moment the service receives it to the moment the call screen
 * closes. `ringingCall` builds a real `Call` whose telecom adapter is a dynamic proxy that records
 * every method name into `requests`. The first test then follows that call through the whole
 * screen: launch, number and place display, video, answering, the talk timer, speaker, SMS reply
 * with the permission denied and then granted, hang-up and removal. The second test starts the
 * screen already connected and checks that its timer and EventBus registration end when it is
 * destroyed.
 */
package com.torteren.show.call

import android.Manifest
import android.media.AudioManager
import android.net.Uri
import android.telephony.SmsManager
import android.os.Looper
import android.content.Intent
import android.content.pm.PackageManager
import android.telecom.Call
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.search.history.SpUtils
import com.xy.callshow.variety.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.CallDetailsBuilder
import org.robolectric.shadows.ShadowCall
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.lang.reflect.Proxy
import java.time.Duration
import testsupport.waitFor

/** Job 12: the telecom host hands the in-call service a ringing call. */
@RunWith(RobolectricTestRunner::class)
class InCallTest {

    /** Records what the call asks of the telecom host. */
    private val requests = ArrayList<String>()

    /**
     * Builds the `Call` by reflection because its constructor is hidden. The adapter is built from
     * a proxy of the internal interface, so answer and hang-up requests end up as names in
     * `requests` and do not reach any telecom host.
     */
    private fun ringingCall(number: String): Call {
        val host = Class.forName("com.android.internal.telecom.IInCallAdapter")
        // The handler returns null for every method, so only calls whose return value is ignored
        // can go through it.
        val proxy = Proxy.newProxyInstance(host.classLoader, arrayOf(host)) { _, method, _ ->
            requests.add(method.name)
            null
        }
        val adapterClass = Class.forName("android.telecom.InCallAdapter")
        val adapter = ReflectionHelpers.callConstructor(adapterClass, ClassParameter.from(host, proxy))
        val call = ReflectionHelpers.callConstructor(
            Call::class.java,
            ClassParameter.from(Class.forName("android.telecom.Phone"), null),
            ClassParameter.from(String::class.java, "call-1"),
            ClassParameter.from(adapterClass, adapter),
            ClassParameter.from(String::class.java, "com.xy.callshow.variety"),
            ClassParameter.from(Int::class.javaPrimitiveType, 35)
        )
        val shadow = Shadow.extract<ShadowCall>(call)
        // Sets both the shadow state and the details so that each reads ringing, and the details
        // carry the `tel:` handle that the screen reads the number from.
        shadow.setState(Call.STATE_RINGING)
        shadow.setDetails(
            CallDetailsBuilder.newBuilder().setState(Call.STATE_RINGING)
                .setHandle(Uri.parse("tel:$number")).build()
        )
        return call
    }

    @Before
    fun startServer() {
        // Starts the local server before each test and records its address under the
        // `callshow.api.3` property.
        val port = StubServer.start(0)
        System.setProperty("callshow.api.3", "http://127.0.0.1:$port/")
    }

    @After
    fun stopServer() = StubServer.stop()

    @Test
    fun ringingCallShowsScreenAnswersAndHangsUp() {
        // Stores a video path before the call arrives, which is what the later `rl_video` VISIBLE
        // assertion checks.
        SpUtils.put("CallPhoneVideo", "/sdcard/callshow/video.mp4")
        val service = Robolectric.setupService(PhoneCall::class.java)
        val call = ringingCall("13800138000")
        service.onCallAdded(call)

        // `nextStartedActivity` takes the intent the service fired from `onCallAdded`, and the
        // screen is then built from that same intent, so its `type` extra is `CALL_IN`.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(InCallActivity::class.java.name, started.component!!.className)
        assertEquals(PhoneCall.CallType.CALL_IN, started.getSerializableExtra("type"))

        val activity = Robolectric.buildActivity(InCallActivity::class.java, started).setup().get()
        // The raw number 13800138000 is shown grouped 3-4-4, as 138-0013-8000.
        assertEquals("138-0013-8000", activity.findViewById<TextView>(R.id.tv_call_number).text.toString())
        // The place comes from the phone-location API.
        waitFor("place") { activity.findViewById<TextView>(R.id.tv_call_loc).text.isNotEmpty() }
        assertEquals("北京北京 中国移动", activity.findViewById<TextView>(R.id.tv_call_loc).text.toString())
        assertEquals("来电", activity.findViewById<TextView>(R.id.tv_call_number_label).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<RelativeLayout>(R.id.rl_video).visibility)

        // Answering must send `answerCall` through the adapter and hide the ringing video.
        activity.findViewById<View>(R.id.iv_phone_pick_up).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(requests.contains("answerCall"))
        assertEquals(View.GONE, activity.findViewById<RelativeLayout>(R.id.rl_video).visibility)
        // One tick a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("通话中：00:02", activity.findViewById<TextView>(R.id.tv_call_number_label).text.toString())

        // Speaker: answering turned it on; the speaker button turns it on and off again.
        val audio = activity.getSystemService(AudioManager::class.java)
        assertTrue(audio.isSpeakerphoneOn)
        // The button is clicked twice, so the speaker is toggled off and then on again; the
        // assertion shows this leaves it off.
        activity.findViewById<View>(R.id.tv_ysq).performClick()
        activity.findViewById<View>(R.id.tv_ysq).performClick()
        assertFalse(audio.isSpeakerphoneOn)

        // Quick SMS reply: refused, the SMS tip explains; granted, the reply dialog sends.
        activity.findViewById<View>(R.id.tv_sms).performClick()
        // The main looper is idled so the permission request is actually issued before the test
        // reads it back.
        shadowOf(Looper.getMainLooper()).idle()
        val ask = shadowOf(activity).lastRequestedPermission
        // The request is answered as denied, which must bring up the permission-tip dialog with
        // the SMS title.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("无法使用发短信权限", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.permission_tip_wm_title).text.toString())
        // Once the permission is granted, the same button opens the reply dialog directly, with no
        // new request.
        shadowOf(activity.application).grantPermissions(Manifest.permission.SEND_SMS)
        activity.findViewById<View>(R.id.tv_sms).performClick()
        val sms = ShadowDialog.getLatestDialog()
        assertTrue(sms is app.dialog.ToastUtils)
        sms.findViewById<View>(R.id.tv_sms_1).performClick()
        // The reply goes to the unformatted number, not the dashed one shown on screen.
        assertEquals("13800138000", shadowOf(SmsManager.getDefault()).lastSentTextMessageParams.destinationAddress)

        activity.findViewById<View>(R.id.iv_phone_hang_up).performClick()
        // The clock runs three seconds after hang-up; if the timer were still running, the label
        // would have moved past 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(requests.contains("disconnectCall"))
        // The timer stopped with the hang-up; the screen closes when the host ends the call.
        assertEquals("通话中：00:02", activity.findViewById<TextView>(R.id.tv_call_number_label).text.toString())
        // The screen finishes only once the host removes the call, not when the hang-up is
        // clicked.
        service.onCallRemoved(call)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun connectedCallScreenStopsItsTimerWhenClosed() {
        // A `CALL_ACTIVE` screen needs no `Call`; its timer starts at setup.
        val intent = Intent(RuntimeEnvironment.getApplication(), InCallActivity::class.java).putExtra("type", PhoneCall.CallType.CALL_ACTIVE)
        val screen = Robolectric.buildActivity(InCallActivity::class.java, intent).setup()
        val label = screen.get().findViewById<TextView>(R.id.tv_call_number_label)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("通话中：00:01", label.text.toString())
        screen.destroy()
        // After `destroy`, another two seconds pass with the label unchanged, showing that the
        // timer's callbacks were removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("通话中：00:01", label.text.toString())
        assertFalse(EventBus.getDefault().isRegistered(screen.get()))
    }
}

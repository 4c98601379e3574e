package app.net.api

import android.os.Looper
import app.data.repository.FeedbackRepository
import app.data.repository.UpdateRepository
import com.app.model.ApiResult
import com.app.model.FeedbackRequest
import com.app.model.StatusRequest
import com.data.bean.MessageEvent
import com.data.bean.MessageEvent as CallEvent
import com.data.bean.MessageEvent as VARINH
import com.model.feedback.FeedbackViewModel
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Issues 5 and 6: the client reads the stand-in server's answers into the beans; events meet. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private var port = 0

    @Before
    fun startServer() {
        port = StubServer.start(0)
        for (type in 1..3) System.setProperty("callshow.api.$type", "http://127.0.0.1:$port/")
    }

    @After
    fun stopServer() = StubServer.stop()

    private fun params(vararg pairs: Pair<String, Any>): MutableMap<String, Any> =
        hashMapOf<String, Any>("a" to "key", "tc" to "0123456789abcdef").apply { putAll(pairs) }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun contentApiAnswersColumnsPagesAndSearch() = runBlocking {
        val service = ApiClient(2).getService()
        val cols = service.fetchColumns(params("id" to "318633", "px" to 0, "ps" to 20)).data!!.cols!!
        assertEquals(listOf("美女", "帅哥"), cols.first { it.id == "318629" }.cols!!.map { it.name })
        val ringCols = ApiClient(2).api().fetchCols(params("id" to "324821", "px" to 0, "ps" to 20)).data!!.cols!!
        assertEquals(listOf("轮播图", "近期热门BGM"), ringCols.take(2).map { it.name })
        assertTrue(ringCols.map { it.id }.containsAll(listOf("310301", "315497", "317133", "317137")))
        assertTrue(ringCols.first().cols!!.first().simg!!.startsWith("http://127.0.0.1:$port/media/img/"))

        val page4 = service.fetchVideos(params("id" to cols.first().id!!, "px" to 4, "ps" to 10)).data!!
        assertEquals(10, page4.size)
        assertEquals("v041", page4.first().id)
        assertEquals("http://127.0.0.1:$port/media/video/v041.mp4", page4.first().url)
        assertTrue(page4.first().song!!.name!!.isNotEmpty())
        assertEquals(0, service.requestVideos(params("id" to "318634", "px" to 9, "ps" to 10)).data!!.size)

        val rings = service.getRingList(params("id" to "317137", "px" to 1, "ps" to 10)).data!!
        assertEquals((11..20).map { "r%03d".format(it) }, rings.map { it.id })
        val found = service.searchRing(params("w" to "晚风", "px" to 0, "ps" to 20)).data!!
        assertTrue(found.isNotEmpty() && found.all { it.title!!.contains("晚风") || it.singer!!.contains("晚风") })
        assertNull(service.searchRing(params("w" to "没有这首", "px" to 0, "ps" to 20)).data)
        assertTrue(service.getHotWords(params()).data!!.contains("晚风"))

        val audio = URL(found.first().audiourl).readBytes()
        assertTrue(audio.size > 100 && String(audio, 0, 3) == "ID3")
        val video = URL(page4.first().url).readBytes()
        assertEquals("ftyp", String(video, 4, 4))
    }

    @Test
    fun phoneLocationAndBackendAnswer() = runBlocking {
        val location = ApiClient(3).getService().queryPhone(hashMapOf("number" to "13800138000"))
        assertEquals("北京", location.data!!.province)
        assertEquals("中国移动", location.data!!.sp)

        val noUpdate = UpdateRepository().getUpdate(StatusRequest("hycl", "1.0", "test"))
        assertTrue(noUpdate is ApiResult.Error)
        val update = UpdateRepository().getUpdate(StatusRequest("hycl", "0.9", "test"))
        assertEquals("1.0", (update as ApiResult.Success).data!!.versionName)

        val request = FeedbackRequest().apply {
            content = "很好用"
            contactInformation = "13800138000"
            feedbackType = 1
        }
        val answer = FeedbackRepository(FeedbackRepository()).feedback(request)
        assertTrue((answer as ApiResult.Success).data!!.contains("13800138000"))
        request.contactInformation = "123"
        assertTrue(FeedbackRepository().feedback(request) is ApiResult.Error)
    }

    @Test
    fun feedbackViewModelPostsTheAnswer() {
        val model = FeedbackViewModel()
        var answer: String? = null
        model.getSubmitResult().observeForever { answer = it }
        model.submit(FeedbackRequest().apply { content = "建议"; contactInformation = "13900000000"; feedbackType = 99 })
        waitFor { answer != null }
        assertTrue(answer!!.contains("其他"))
    }

    @Test
    fun keyStandInHandsBackTheServersKey() {
        var key: String? = null
        KeyInfro.getAcccount("account", false, "secret", object : AccountCallBack() {
            override fun callshowInfro(key2: String?) {
                key = key2
            }
        })
        waitFor { key != null }
        assertEquals(32, key!!.length)
    }

    class Subscriber {
        val got = mutableListOf<String?>()

        @Subscribe
        fun onEvent(event: CallEvent) {
            got += event.message
        }
    }

    @Test
    fun eventsPostedUnderAnyNameReachTheSubscriber() {
        val subscriber = Subscriber()
        EventBus.getDefault().register(subscriber)
        EventBus.getDefault().post(VARINH.getInstance("pickUp"))
        EventBus.getDefault().post(MessageEvent.getInstance("setCallPhone"))
        EventBus.getDefault().unregister(subscriber)
        assertEquals(listOf("pickUp", "setCallPhone"), subscriber.got)
    }
}

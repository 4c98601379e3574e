package app.net.api

import com.api.model.ApiResult
import com.app.model.FeedbackRequest
import com.app.model.StatusRequest
import com.app.model.UpdateStatus
import com.data.bean.ColumnResponse
import com.data.bean.PhoneLocation
import com.data.bean.VideoListResponse
import com.ringdata.model.RingResponse
import com.telderix.bean.HotWordResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The app's HTTP calls. The content API (`a` key, `id` column, `px` page from 0, `ps` page size,
 * `tc` request token, `w` search word) answers columns, videos, rings and hot words; the backend
 * answers update checks and feedback; the phone-location API answers `number`.
 */
interface ApiService {
    /**
     * Paths are relative, so they resolve under the base URL's path.
     */
    @GET("content/cols")
    suspend fun getColumns(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ColumnResponse

    @GET("content/videos")
    suspend fun getVideoList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): VideoListResponse

    @GET("content/rings")
    suspend fun getRingList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): RingResponse

    @GET("content/search")
    suspend fun searchRing(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): RingResponse

    @GET("content/hotwords")
    suspend fun getHotWords(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): HotWordResponse

    /**
     * This call and the two backend calls return wrapped results; the content calls return their
     * response types directly.
     */
    @GET("phone/location")
    suspend fun queryPhone(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): ApiResult<PhoneLocation>

    /**
     * Request bodies are turned into JSON by the Gson converter the client installs.
     */
    @POST("backend/update")
    suspend fun updateStatus(@Body request: StatusRequest): ApiResult<UpdateStatus>

    @POST("backend/feedback")
    suspend fun sendFeedback(@Body request: FeedbackRequest): ApiResult<String>
}

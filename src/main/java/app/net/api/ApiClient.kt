package app.net.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client of one server: type 1 the backend, 2 the content API, 3 the phone-location API.
 * Each base address is the setting `callshow.api.<type>` (a system property), else the local
 * stand-in server's default address.
 */
class ApiClient(private val type: Int) {

    /**
     * Builds a new Retrofit instance and service on every call.
     */
    fun getService(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl(type))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    companion object {
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8089/"

        @JvmStatic
        fun baseUrl(type: Int): String {
            val url = System.getProperty("callshow.api.$type") ?: DEFAULT_BASE_URL
            // Retrofit rejects a base URL without a trailing slash, so one is added: "host/api"
            // becomes "host/api/".
            return if (url.endsWith("/")) url else "$url/"
        }
    }
}

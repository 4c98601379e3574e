// Stand-in for the content-key SDK (com.ny.key), which is not served: it asks the content API's
// server (the stand-in of stubs/server) for the account's content key and hands it to the callback
// on the main thread. A failed request calls nothing back.
package com.ny.key

import android.os.Handler
import android.os.Looper
import app.net.api.ApiClient
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

object KeyInfro {
    @JvmStatic
    fun getAcccount(accountId: String, debug: Boolean, accountKey: String, callBack: AccountCallBack) {
        thread {
            try {
                val url = ApiClient.baseUrl(2) + "content/key?account=" + URLEncoder.encode(accountId, "UTF-8") +
                    "&secret=" + URLEncoder.encode(accountKey, "UTF-8")
                val connection = URL(url).openConnection() as HttpURLConnection
                val body = try {
                    connection.inputStream.bufferedReader().readText()
                } finally {
                    connection.disconnect()
                }
                val key = JsonParser.parseString(body).asJsonObject.get("data").asString
                Handler(Looper.getMainLooper()).post { callBack.callshowInfro(key) }
            } catch (e: Exception) {
                if (debug) e.printStackTrace()
            }
        }
    }
}

package com.example.unitv.utils

import com.google.gson.JsonParser
import com.example.unitv.controllers.HomeController
import okhttp3.Request

/**
 * Fetches the `maintenance.json` file from the remote server and
 * updates the flags in [HomeController].
 */
class MaintenanceChecker(
    private val state: HomeController
) {

    /**
     * Fetches the maintenance configuration JSON and updates the state.
     * Exceptions are caught and their stack trace printed.
     */
    suspend fun check() {
        // Any network or parse failure leaves the flags exactly as they were before the call.
        try {
            val baseUrl = "https://player.example/ibo4/api/"
            val separator = if (baseUrl.endsWith("/")) "" else "/"
            val withSlash = baseUrl + separator
            // The maintenance file sits one level above the "api/" folder
            val root = if (withSlash.endsWith("api/")) withSlash.removeSuffix("api/") else withSlash
            val url = root + "maintenance.json"
            val request = Request.Builder().url(url).build()
            // This is a blocking call, so check() must run off the main thread.
            val response = state.httpClient.newCall(request).execute()
            val body = response.body?.string()
            if (body != null) {
                val json = JsonParser.parseString(body).asJsonObject
                // A missing flag disables its button. A missing message keeps the previous one.
                state.channelsButtonEnabled = json.get("btnCanais")?.asBoolean ?: false
                state.moviesButtonEnabled = json.get("btnFilmes")?.asBoolean ?: false
                state.seriesButtonEnabled = json.get("btnSeries")?.asBoolean ?: false
                state.maintenanceMessage = json.get("message")?.asString ?: state.maintenanceMessage
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

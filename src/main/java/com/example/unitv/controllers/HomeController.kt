package com.example.unitv.controllers

import android.widget.Toast
import com.example.unitv.activities.MainActivity
import com.example.unitv.utils.RemoteTextManager
import com.example.unitv.utils.UserAgentInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The home screen's remote switches: the maintenance file (MaintenanceChecker) turns the Canais,
 * Filmes and Séries buttons on or off and gives the message shown for a button that is off.
 */
class HomeController(private val activity: MainActivity) {
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(UserAgentInterceptor())
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Volatile so that a write on one thread is seen by readers on others. All flags start true,
     * so nothing is blocked until they are set.
     */
    @Volatile var channelsButtonEnabled = true
    @Volatile var moviesButtonEnabled = true
    @Volatile var seriesButtonEnabled = true
    @Volatile var maintenanceMessage: String? = null

    val liveBlocked get() = !channelsButtonEnabled
    val moviesBlocked get() = !moviesButtonEnabled
    val seriesBlocked get() = !seriesButtonEnabled

    fun showBlockedMessage() {
        // A null or blank message falls back to the default text. Either text goes through
        // RemoteTextManager.resolve before it is shown.
        val message = maintenanceMessage?.takeIf { it.isNotBlank() } ?: "Em manutenção. Tente mais tarde."
        Toast.makeText(activity, RemoteTextManager.resolve(activity, message), Toast.LENGTH_LONG).show()
    }
}

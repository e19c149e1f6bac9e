package com.example.unitv

import android.content.Context
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.SessionWarmup
import com.example.unitv.utils.fetchAndCacheAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import stubs.Stubs

/** A saved session in UnitVPrefs, as a login leaves it, pointing at the XC stand-in's active account. */
object Session {
    fun save(context: Context, username: String = "demo", password: String = "demo123") {
        // commit writes at once, so screens built right after see the session.
        context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
            .putString("baseUrl", System.getProperty("stub.xc", "http://xc.example:8080/"))
            .putString("username", username)
            .putString("password", password)
            .putString("key_base_url_id", "1")
            .putBoolean("isLoggedIn", true)
            .commit()
    }

    /** The splash's download of the whole catalogue into memory and the disk cache, as it runs behind the licence. */
    fun warmUp(context: Context, username: String = "demo", password: String = "demo123") = runBlocking {
        // Retrofit is pointed at the server before the fetch, so the calls go there.
        RetrofitClient.configureRetrofit(System.getProperty("stub.xc"))
        SessionWarmup.fetchAndCacheAll({ it }, System.getProperty("stub.xc"), username, password, context)
    }

    /** The stand-ins up and a saved session: where a test behind the licence begins. */
    fun signIn() {
        Stubs.start()
        // Providers are created before the session is saved.
        Host.createProviders()
        save(RuntimeEnvironment.getApplication())
    }

    /** [signIn], and the catalogue downloaded. */
    fun signInAndDownload() {
        signIn()
        assertTrue(warmUp(RuntimeEnvironment.getApplication()))
    }
}

package com.example.unitv.network

import com.example.unitv.utils.UserAgentInterceptor
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** The XC API clients: one for the session's server (configureRetrofit) and one per probed URL. */
object RetrofitClient {
    // Cookies live in memory only; a new cookie replaces the one with the same name, domain and path.
    private val memoryCookieJar = object : CookieJar {
        private val cookies = mutableListOf<Cookie>()

        // Synchronized because OkHttp can call the jar from several request threads at once.
        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            for (cookie in cookies) {
                // A cookie resent with the same name, domain and path replaces the old copy, so
                // only one is kept.
                this.cookies.removeIf { RetrofitClientMemoryCookieJar.isSameCookie(it, cookie) }
                this.cookies.add(cookie)
            }
        }

        @Synchronized
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            // Expired cookies are dropped when a request loads the jar, not at the moment they
            // expire.
            this.cookies.removeIf { it.expiresAt < System.currentTimeMillis() }
            return this.cookies.filter { it.matches(url) }
        }
    }

    private val client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(UserAgentInterceptor())
        .cookieJar(memoryCookieJar)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private var configured: ApiService? = null

    /** The API of the server configured last; null until a session configures one. */
    val apiService: ApiService
        get() = configured ?: throw IllegalStateException("RetrofitClient not configured")

    fun configureRetrofit(baseUrl: String?) {
        // A null or blank URL keeps the previously configured server.
        if (baseUrl.isNullOrBlank()) return
        configured = getApiForUrl(baseUrl)
    }

    fun getApiForUrl(baseUrl: String): ApiService = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}

object RetrofitClientMemoryCookieJar {
    fun isSameCookie(a: Cookie, b: Cookie): Boolean = a.name == b.name && a.domain == b.domain && a.path == b.path
}

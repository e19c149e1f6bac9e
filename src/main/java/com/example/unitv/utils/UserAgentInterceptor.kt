/*
 * An OkHttp interceptor sets the User-Agent header to a fixed value on each outgoing request,
 * replacing any existing one.
 */
package com.example.unitv.utils

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val modifiedRequest = chain.request().newBuilder()
            .header("User-Agent", "smart-tv")
            .build()
        return chain.proceed(modifiedRequest)
    }
}

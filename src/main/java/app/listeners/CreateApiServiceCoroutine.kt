/*
 * Builds a Retrofit client for the given base URL, with a default OkHttp client and a Gson
 * converter, and returns the ApiService implementation it creates.
 */
package app.listeners

import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.network.ApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class CreateApiServiceCoroutine(
    private val activity: FilmeDetalhesActivity,
    private val baseUrl: String
) {
    /**
     * Each call builds a new client and service; nothing is kept between calls.
     */
    suspend operator fun invoke(): ApiService {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}

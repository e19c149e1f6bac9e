/*
 * Requests VOD details for one id and category from the API, passing kind through.
 */
package app.listeners

import com.example.unitv.network.RetrofitClient

class VodInfoFetcher(val kind: Int, val vodId: String, val vodCategory: String) {
    suspend fun fetch() = RetrofitClient.apiService.getVodInfo(vodId, vodCategory, kind = kind)
}

package com.example.unitv.network

import com.example.unitv.models.EpgResponse
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.SeriesInfo
import com.example.unitv.models.UserApiResponse
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodInfoResponse
import com.example.unitv.models.VodStream
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** The Xtream Codes API of the server a session points at (player_api.php and xmltv.php). */
interface ApiService {
    /**
     * Calls return Response, so an HTTP error arrives with isSuccessful false and a null body
     * instead of an exception. Network failures still throw. This call returns the raw account
     * body unparsed.
     */
    @GET("player_api.php")
    suspend fun getUserInfo(@Query("username") username: String, @Query("password") password: String): Response<ResponseBody>

    /**
     * The same request parsed into UserApiResponse.
     */
    @GET("player_api.php")
    suspend fun getUserInfoTyped(@Query("username") username: String, @Query("password") password: String): Response<UserApiResponse>

    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(@Query("username") username: String, @Query("password") password: String): Response<List<LiveCategory>>

    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(@Query("username") username: String, @Query("password") password: String): Response<List<LiveStream>>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(@Query("username") username: String, @Query("password") password: String): Response<List<VodCategory>>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(@Query("username") username: String, @Query("password") password: String): Response<List<VodStream>>

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(@Query("username") username: String, @Query("password") password: String): Response<List<SeriesCategory>>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(@Query("username") username: String, @Query("password") password: String): Response<List<Series>>

    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(@Query("username") user: String, @Query("password") pass: String, @Query("vod_id") vodId: Int): Response<VodInfoResponse>

    /**
     * series_id is sent as text and vod_id as a number, and both end up in the query string the
     * same way.
     */
    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(@Query("username") username: String, @Query("password") password: String, @Query("series_id") seriesId: String): Response<SeriesInfo>

    /**
     * Asks for 4 programmes unless told otherwise.
     */
    @GET("player_api.php?action=get_short_epg")
    suspend fun getShortEpg(@Query("username") username: String, @Query("password") password: String, @Query("stream_id") streamId: Int, @Query("limit") limit: Int = 4): Response<EpgResponse>

    /**
     * The guide is XML, so it comes back as a raw body instead of going through the Gson
     * converter.
     */
    @GET("xmltv.php")
    suspend fun getXmltv(@Query("username") username: String, @Query("password") password: String): Response<ResponseBody>
}

/*
 * Holds the home screen's startup data: user info, the movie, series and live stream lists with
 * their category lists, and a fromCache flag that ReadCachedPayloadCoroutine sets to true when it
 * reads from SessionStore.
 */
package app.listeners

import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

data class InitialPayload(
    val userInfo: UserInfo?,
    val vodStreams: List<VodStream>,
    val series: List<Series>,
    val streams: List<LiveStream>,
    val liveCategories: List<LiveCategory>,
    val vodCategories: List<VodCategory>,
    val seriesCategories: List<SeriesCategory>,
    val fromCache: Boolean
)

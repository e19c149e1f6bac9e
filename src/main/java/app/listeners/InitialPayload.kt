package app.listeners

import com.example.unitv.models.UserInfo

/**
 * fromCache is true only when the data was read back from SessionStore, and false when it came
 * straight from the in-memory SessionState.
 */
data class InitialPayload(
    val userInfo: UserInfo?,
    val vodStreams: List<Any>,
    val series: List<Any>,
    val streams: List<Any>,
    val liveCategories: List<Any>,
    val vodCategories: List<Any>,
    val seriesCategories: List<Any>,
    val fromCache: Boolean
)

package app.ui2

/** Where a movie was left (prefs vod_resume), in milliseconds. */
data class VodResumeItem(val positionMs: Long? = null, val durationMs: Long? = null)

package com.example.unitv.utils

import android.content.Context

object CacheUtils {
    /** Drops the catalogue cached on disk and the cartoon categories built from it. */
    fun clear(context: Context) {
        // The disk cache is cleared first, then the categories built from it.
        SessionStore.clear(context)
        VodCategoryCache.clear()
    }
}

package com.example.unitv.utils

/** Keys of outside services, from settings (system properties; none is part of the app). */
object Keys {
    /**
     * A missing property gives an empty string, never null.
     */
    val TMDB_API_KEY: String get() = System.getProperty("unitv.tmdbKey").orEmpty()
}

val API_KEY: String get() = Keys.TMDB_API_KEY

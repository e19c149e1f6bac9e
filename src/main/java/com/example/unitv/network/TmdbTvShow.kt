/*
 * One show match: id is required, all other fields default to null.
 */
package com.example.unitv.network

data class TmdbTvShow(
    val id: Int,
    val name: String? = null,
    val original_name: String? = null,
    val first_air_date: String? = null,
    val popularity: Double? = null
)

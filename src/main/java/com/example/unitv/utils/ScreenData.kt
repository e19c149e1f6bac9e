/*
 * Data holder for one screen's nullable text fields, a Float rating, poster and backdrop URLs and
 * a cast list; the cast list is never null.
 */
package com.example.unitv.utils

import com.example.unitv.models.CastMember
import java.util.ArrayList

data class ScreenData(
    val plot: String?,
    val year: String?,
    val genres: String?,
    val ratingText: String?,
    val rating5: Float?,
    val durationText: String?,
    val posterUrl: String?,
    val backdropUrl: String?,
    val castMembers: ArrayList<CastMember>,
) {
    /**
     * Returns rating5 unchanged, so a null rating stays null.
     */
    val rating5Based get() = rating5
}

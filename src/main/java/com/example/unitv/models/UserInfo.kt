package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** The XC account (player_api.php user_info); exp_date is in epoch seconds, null when it never expires. */
data class UserInfo(
    val username: String? = null,
    val status: String? = null,
    val exp_date: Long? = null,
    @SerializedName("max_connections") val maxConnections: String? = null,
)

/** The XC answer to player_api.php without an action. */
data class UserApiResponse(@SerializedName("user_info") val userInfo: UserInfo? = null)

package com.example.unitv.models

/**
 * The panel's answer for this device (POST api/auth), read by Gson under the field names below.
 * result holds the playlists (XC URLs with username and password), portals the bare server URLs.
 */
data class AppInfoModel(
    val mac_address: String? = null,
    val device_key: String? = null,
    val expiredDate: String? = null,
    val note_title: String? = null,
    val note_content: String? = null,
    val qr_url_short: String? = null,
    val whatsapp_phone: String? = null,
    val brandingVersion: String? = null,
    val logoUrl: String? = null,
    val backgroundUrl: String? = null,
    val result: List<UrlModel>? = null,
    val portals: List<UrlModel>? = null,
) {
    /**
     * All parameters have defaults, which gives Gson a no-arg constructor, so a missing name stays
     * "". An explicit JSON null still sets it to null.
     */
    data class UrlModel(val id: String? = null, val name: String = "", val url: String? = null)
}

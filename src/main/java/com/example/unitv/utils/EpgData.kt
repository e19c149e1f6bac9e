package com.example.unitv.utils

import com.example.unitv.models.EpgListing

/** A parsed XMLTV guide: channel ids by normalized display name, and each channel's programmes. */
data class EpgData(val idsByName: Map<String, String>, val programmesById: Map<String, List<EpgListing?>>)

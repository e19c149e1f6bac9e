package com.example.unitv.utils

/**
 * Server base URL and login pair that travel together as one set of credentials.
 */
internal data class ParsedCreds(
    val baseUrl: String,
    val username: String,
    val password: String,
)

package app.adapters

/**
 * Base URL and login split from one credential entry.
 */
data class ParsedCreds(
    val baseUrl: String,
    val username: String,
    val password: String
)

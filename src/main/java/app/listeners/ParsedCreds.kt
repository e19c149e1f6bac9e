package app.listeners

/**
 * Immutable value that keeps a base URL, username and password together.
 */
data class ParsedCreds(
    val baseUrl: String,
    val username: String,
    val password: String
)

package app.listeners

/**
 * Holds a server address with optional credentials; username and password can be null.
 */
data class ParsedCreds(
    val baseUrl: String,
    val username: String?,
    val password: String?
)

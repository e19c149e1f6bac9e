package app.listeners

/**
 * Immutable value that keeps a base URL, username, password and baseUrlId together.
 */
data class SavedSessionSnapshot(
    val baseUrl: String,
    val username: String,
    val password: String,
    val baseUrlId: String
)

package app.listeners

/**
 * Item do menu principal da Home.
 */
data class HomeMenuItem(
    val id: String,
    val title: String,
    val iconRes: Int
)

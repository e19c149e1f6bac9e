/*
 * Describes one settings menu entry by id, title and icon resource.
 */
package app.listeners

data class SettingMenuItem(
    val id: String,
    val title: String,
    val iconRes: Int
)

package app.listeners

/** The qualities a live channel is offered in; the order matters (the overlay switches on it). */
enum class VideoQuality { SD, HD, FHD, HEVC }

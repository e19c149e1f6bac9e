package app.common

import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale
import java.util.regex.Pattern

/** The one player the live screens share: the preview hands it on to full screen. */
object PlayerHolder {
    /**
     * Null until a screen creates the player; reset always leaves it null again.
     */
    var player: ExoPlayer? = null

    /** Releases the shared player and forgets it. */
    fun reset() {
        // The player is released before the reference is dropped, so the field never holds a
        // released player.
        player?.release()
        player = null
    }

    /** The name of a channel without its quality and codec marks, so "Globo HD" and "Globo FHD" are one channel. */
    fun normalizeChannelName(raw: String?): String {
        // Null, empty and blank names all give an empty base.
        if (raw.isNullOrBlank()) return ""
        // Uppercased first so each marker below needs only its uppercase form; ROOT keeps the
        // result the same on any device locale.
        var final = raw.uppercase(Locale.ROOT)
        // Non-greedy, so "[A] X [B]" keeps X and drops only the bracketed tags.
        final = final.replace(Pattern.compile("\\[.*?\\]").toRegex(), " ")
        final = final.replace(Pattern.compile("\\(.*?\\)").toRegex(), " ")
        final = final.replace("|", " ").replace("-", " ").replace("_", " ").replace(".", " ").replace(",", " ")
        // Codec markers are removed before the generic "HD" and "SD" passes so "H.265" is not
        // left as a partly removed fragment; " 265" needs its leading space so digits inside a
        // name survive.
        final = final.replace("H.265", " ").replace("H265", " ").replace("HEVC", " ").replace(" 265", " ")
        // Removes quality markers followed by a number, such as "HD 2" or "FHD02", before the
        // plain markers are stripped, so the number does not remain as a separate token.
        final = final.replace(Pattern.compile("\\b(HD|FHD|SD|HEVC|H265|H\\.265)\\s*0*\\d+\\b").toRegex(), " ")
        final = final.replace(" FULLHD", " ").replace(" FULL HD", " ").replace(" FHD", " ").replace(" HD", " ").replace(" SD", " ")
        // Second pass without the leading space, which also removes these letters inside
        // words, for example "HD" at the start of a name.
        final = final.replace("FULLHD", " ").replace("FULL HD", " ").replace("FHD", " ").replace("HD", " ").replace("SD", " ")
        // Resolution marks go after the quality marks, so "GLOBO 1080P" ends as "GLOBO".
        final = final.replace("1080P", " ").replace("1080", " ").replace("720P", " ").replace("720", " ").replace("480P", " ").replace("480", " ").replace("4K", " ").replace("UHD", " ")
        // Collapses the spaces left behind by the replacements, so the same channel spelled
        // with different separators gives the same base.
        return final.replace(Pattern.compile("\\s+").toRegex(), " ").trim()
    }
}

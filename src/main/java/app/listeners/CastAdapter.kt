/*
 * Shows either TV guide programme rows or cast member cards in a RecyclerView, choosing layout,
 * holder type and binding by the mode fixed at construction. onCreateViewHolder inflates
 * item_guide_section into a GuideSectionViewHolder for mode 0 or item_card into a CardViewHolder
 * for mode 1. onBindViewHolder then casts both the holder and items[position] to the matching
 * types. Guide text passes through cleanText, and cast photos load through Picasso beside initials
 * built from the name.
 */
package app.listeners

import android.os.Build
import android.text.Html
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.CastMember
import com.example.unitv.models.EpgListing
import app.adapters.CardViewHolder
import com.squareup.picasso.Picasso
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * One adapter class serves two modes; items holds the rows of its mode.
 */
class CastAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The setter gets another JVM name because its default name would clash with setItems below;
     * plain assignment changes rows without notifying the adapter.
     */
    @set:JvmName("assignItems")
    var items: List<Any?> = emptyList()

    // 0: EPG listings, 1: cast members
    val mode: Int

    constructor(mode: Int) {
        this.mode = mode
    }

    /** The programme list of the guide, starting with [listings]. */
    constructor(listings: List<EpgListing>) : this(0) {
        items = listings
    }

    /**
     * Replaces all rows and rebinds the whole list; the list must hold the type that matches mode,
     * or binding throws ClassCastException.
     */
    fun setItems(list: List<Any?>) {
        items = list
        notifyDataSetChanged()
    }

    /**
     * Modes 0 and 1 each cast holder and item, so a mismatch fails at the cast; any other mode
     * binds nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                holder as GuideSectionViewHolder
                val listing = items[position] as EpgListing
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                // Timestamps are seconds, scaled to milliseconds and shown in the default time
                // zone; a stop of 0 or less prints dashes, e.g. "20:30 - --:--".
                val horario =
                    sdf.format(Date(listing.startTimestamp * 1000L)) + " - " + (if (listing.stopTimestamp > 0L) sdf.format(
                        Date(listing.stopTimestamp * 1000L)
                    ) else "--:--")
                holder.titleView.text = horario
                holder.subtitleView.text = cleanText(listing.title)
                val description = cleanText(listing.description)
                holder.statusView.text = if (!description.isBlank()) description else "Sem descrição"
                val itemView = holder.itemView
                itemView.isFocusable = true
                itemView.isFocusableInTouchMode = true
            }

            1 -> {
                holder as CardViewHolder
                val castMember = items[position] as CastMember
                holder.subtitleView.text = castMember.name
                val parts = castMember.name.trim().split(" ")
                    .filter { !it.isBlank() }
                // "alpha beta gamma" gives "AG", the single word "beta" gives "BE", and a blank
                // name gives "?"; empty pieces from repeated spaces are filtered out.
                val initials = when {
                    parts.isEmpty() -> "?"
                    parts.size == 1 -> parts.first().take(2).uppercase()
                    else -> "${parts.first().first()}${parts.last().first()}"
                        .uppercase()
                }
                holder.titleView.text = initials
                val profileUrl = castMember.photoUrl?.trim() ?: ""
                val iconView = holder.iconView
                // With no URL the icon is hidden and cleared, so a reused holder does not keep an
                // earlier member's photo.
                if (profileUrl.isBlank()) {
                    iconView.visibility = View.GONE
                    holder.titleView.visibility = View.VISIBLE
                    iconView.setImageDrawable(null)
                } else {
                    iconView.visibility = View.VISIBLE
                    holder.titleView.visibility = View.VISIBLE
                    val loader = Picasso.get().load(profileUrl)
                    loader.placeholder(R.drawable.ic_person_placeholder)
                    loader.error(R.drawable.ic_person_placeholder)
                    loader.fit()
                    loader.centerCrop()
                    // The placeholder shows while loading and on error; fit and centerCrop size
                    // the image to the view.
                    loader.into(iconView, SimpleCallback(holder, 25))
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Inflates without attaching to parent because RecyclerView attaches rows itself; viewType is
     * ignored, since mode alone picks the layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_guide_section, parent, false)
                GuideSectionViewHolder(view)
            }

            1 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(R.layout.item_card, parent, false)
                CardViewHolder(view)
            }

            else -> throw IllegalArgumentException("mode $mode")
        }
    }

    companion object {
        /** Decoded Base64 bytes as text; throws unless they are UTF-8 text with no control characters. */
        @JvmStatic
        fun decodedText(bytes: ByteArray): String = Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString()
            .also { require(it.none { c -> c.isISOControl() && !c.isWhitespace() }) }

        // Decodes text that looks like Base64, then strips HTML markup
        @JvmStatic
        fun cleanText(text: String?): String {
            if (text.isNullOrBlank()) return ""
            var clean = text.trim()
            val len = clean.length
            // Decoding is tried only when the trimmed length is a multiple of 4 and every
            // character is a Base64 character; a plain four-letter word such as "News" also
            // passes.
            if (len % 4 == 0) {
                val matcher = Pattern.compile("^[A-Za-z0-9+/=\\r\\n]+").matcher(clean)
                if (matcher.matches()) {
                    // If decoding fails, the trimmed input is kept. Decoded bytes must be UTF-8
                    // text with no control characters.
                    try {
                        // Flag 0 is Base64's default mode; bad input throws, and the catch leaves
                        // clean unchanged.
                        val decoded = Base64.decode(clean, 0)
                        clean = decodedText(decoded)
                    } catch (e: Exception) {
                    }
                }
            }
            try {
                // fromHtml turns markup and entities into plain text, which is trimmed again; on
                // failure the catch keeps the earlier text.
                clean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(clean, Html.FROM_HTML_MODE_LEGACY).toString().trim()
                } else {
                    Html.fromHtml(clean).toString().trim()
                }
            } catch (e: Exception) {
            }
            return clean
        }
    }
}

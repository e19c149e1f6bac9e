package app.listeners

import android.view.View
import app.adapters.CardViewHolder
import com.squareup.picasso.Callback

/**
 * The end of an image load into a card: 21 a channel card (its initials give way to the logo),
 * 25 a cast card (a photo that fails leaves the initials alone).
 */
class SimpleCallback(private val holder: Any, private val kind: Int) : Callback {
    /**
     * Only channel cards react to success; the other kinds keep what they already show.
     */
    override fun onSuccess() {
        if (kind == 21) (holder as LiveChannelViewHolder).initialsView.visibility = View.GONE
    }

    override fun onError(e: Exception) {
        when (kind) {
            // A failed logo shows the initials again, because a recycled holder may have hidden
            // them.
            21 -> (holder as LiveChannelViewHolder).initialsView.visibility = View.VISIBLE
            else -> (holder as CardViewHolder).iconView.visibility = View.GONE
        }
    }
}

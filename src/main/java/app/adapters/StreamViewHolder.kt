/*
 * Row holder for ContentAdapter's stream mode. It finds its views once, then in init makes the row
 * focusable and attaches its click and long-press listeners, so they are set once per holder
 * rather than on every bind.
 */
package app.adapters

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.utils.WhatsAppClickListener

class StreamViewHolder(listener: ContentAdapter, itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.titleTextView)
    val iconView: ImageView = itemView.findViewById(R.id.iconImageView)
    val subtitleView: TextView = itemView.findViewById(R.id.subtitleTextView)
    /**
     * Nullable because findViewById returns null when the layout lacks this id. ContentAdapter
     * then skips the favorite badge for the row.
     */
    val favoriteIcon: ImageView? = itemView.findViewById(R.id.favoriteBadge)

    init {
        itemView.setFocusable(true)
        itemView.setFocusableInTouchMode(true)
        itemView.setOnClickListener(WhatsAppClickListener(this, listener, 2, itemView))
        itemView.setOnLongClickListener(LongPressListener(1))
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}

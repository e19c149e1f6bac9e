/*
 * Looks up a card's title, subtitle and image views once, when the holder is created. It sets no
 * content and no listeners itself.
 */
package app.adapters

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class CardViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.cardTitleTextView)
    val subtitleView: TextView = itemView.findViewById(R.id.cardSubtitleTextView)
    val iconView: ImageView = itemView.findViewById(R.id.cardImageView)
}

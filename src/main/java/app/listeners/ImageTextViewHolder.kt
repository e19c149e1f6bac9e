package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Both views are looked up once at construction rather than on every bind.
 */
class ImageTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val logoImage: ImageView = itemView.findViewById(2131362347)
    val nameText: TextView = itemView.findViewById(2131362348)
}

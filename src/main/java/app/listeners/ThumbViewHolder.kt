package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/**
 * Holds the thumbnail image and title views, looked up once per item view.
 */
class ThumbViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = itemView.findViewById(R.id.img_thumb)
    val titleText: TextView = itemView.findViewById(R.id.txt_title)

    // The same views under the names the settings rows bind.
    val title get() = titleText
    val icon get() = thumbnail
}

/*
 * Caches a row's image, two text views and progress bar when the holder is created, and keeps the
 * adapter that built it. It sets no listeners, so all content and state come from whoever binds
 * it.
 */
package app.adapters

import app.listeners.HomeContentAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class ProgressViewHolder(val adapter: HomeContentAdapter, view: android.view.View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = itemView.findViewById(R.id.image_view)
    val titleView: TextView = itemView.findViewById(R.id.title_text_view)
    val subtitleView: TextView = itemView.findViewById(R.id.subtitle_text_view)
    val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)

    // The same views under the names the episode rows bind.
    val thumbnail get() = imageView
    val title get() = titleView
    val plot get() = subtitleView
    val progress get() = progressBar
}

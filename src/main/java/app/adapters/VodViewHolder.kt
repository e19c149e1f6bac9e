/*
 * Holds a VOD row's title, poster and progress bar, found once by id, which VodStreamAdapter fills
 * in on each bind.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class VodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById<TextView>(R.id.vod_title)
    val poster: ImageView = itemView.findViewById<ImageView>(R.id.vod_poster)
    val progress: ProgressBar = itemView.findViewById<ProgressBar>(R.id.vod_progress)
}
